/*
 * Lists For the Youth entries stored in the local SQLite database and fetches the current month's
 * entries from the selected server whenever the network is up. onCreateView builds the custom
 * action bar and wires the back and refresh buttons. Online, it always starts downloadData;
 * offline, it goes straight to getContents. downloadData inserts entries whose Id is not yet
 * stored, and its onPostExecute always calls getContents. getContents rebuilds arrIds and arrInfo
 * from every stored row and binds them through ForTheYouthListAdapter. The lists and views are
 * instance fields, so each fragment keeps its own copies.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.FileDownloadInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForTheYouthFrag extends Fragment {

	View view;	
	ArrayList<String> arrIds;
	/**
	 * Rebuilt by getContents so that entry i matches entry i of arrIds.
	 */
	ArrayList<FileDownloadInfo> arrInfo;
	File rootDir = Environment.getExternalStorageDirectory();	
	File fileDir;
	boolean bRequestFinished;
	TextView txtNoContents;
	ProgressBar progStat;
	MySQLiteHelper db;
	NetworkState ns;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, container, false);
		db = new MySQLiteHelper(getActivity());
		bRequestFinished = false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<FileDownloadInfo>(); 
		// Has to run before getContents, which hands fileDir to the adapter.
		checkAndCreateDirectory("/Pdf");

		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(
				R.layout.my_action_bar, null);		
		TextView txtTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("For The Youth");
		ab.setCustomView(mAb);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);		
		
		txtNoContents = (TextView) view.findViewById(R.id.txtNoContents);
		progStat = (ProgressBar) view.findViewById(R.id.progStatus_1);
		ns = new NetworkState(getActivity());
		// Stays visible until getContents hides it.
		progStat.setVisibility(View.VISIBLE);
		
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				((MainTabFragmentActivity) getActivity())
					.switchBackFragments("Tab4");
			}
		});

		
		ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		btnR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Offline refresh still re-binds the stored rows.
				if (!ns.checkNetworkAvailability()){
					Toast.makeText(getActivity().getApplicationContext(),
						"No network/internet connection", Toast.LENGTH_SHORT).show();
					getContents();
				}
				else{
					// Empties the lists and adapter and hides the list and empty text, so only the
					// spinner shows until onPostExecute reloads.
					arrIds.clear();
					arrInfo.clear();
					ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
					lstResults.setAdapter(null);					
					progStat.setVisibility(View.VISIBLE);
					lstResults.setVisibility(View.GONE);
					txtNoContents.setVisibility(View.GONE);

					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH is zero-based, so March reads as 2 and becomes mon=3.
					int mon = (cal.get(Calendar.MONTH)) +1;
					int yr = cal.get(Calendar.YEAR);					
					String url = MainTabFragmentActivity.nServerAddress + "/api/ForTheYouthAPI/GetForTheYouthListByMonth?serverId=" + 
							String.valueOf(MainTabFragmentActivity.nSelServerId) + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
					
					downloadData dd = new downloadData();
					dd.execute(url);
					lstResults.requestFocus();										
				}
			}
		});	
		
		ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
		lstResults.requestFocus();
		lstResults.setVisibility(View.GONE);

		if (!ns.checkNetworkAvailability()){
			Toast.makeText(getActivity().getApplicationContext(),
				"No network/internet connection", Toast.LENGTH_SHORT).show();
			
			getContents();
		}
		else{
			Calendar cal = Calendar.getInstance();
			int mon = (cal.get(Calendar.MONTH)) +1;
			int yr = cal.get(Calendar.YEAR);
			String url = MainTabFragmentActivity.nServerAddress+
					"/api/ForTheYouthAPI/GetForTheYouthListByMonth?serverId=" + 
					String.valueOf(MainTabFragmentActivity.nSelServerId) + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
			
			// Unlike the offline branch, this always contacts the server, even when rows are
			// already stored.
			downloadData dd = new downloadData();
			dd.execute(url);
		}		
		return view;
	}
	
    private void getContents(){
		arrIds.clear();
		arrInfo.clear();
		// Reads the whole table, not only the current month, so entries from earlier fetches
		// remain.
		List<com.velsania.cop.models.ForTheYouth> lmat = db.getAllForTheYouth();
		for (com.velsania.cop.models.ForTheYouth s : lmat) {
			arrIds.add(s.getId());
			// Shows dates as a short month name, day and year in the device locale.
			SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
			String dt = dispformatter.format(s.getPostedDate());
			String title = s.getTitle();			
			arrInfo.add(new FileDownloadInfo(s.getId(), title, dt, s.IsDownloaded, s.getMaterialFile(), s.getFilename(), s.getFileSize(), "", ""));
		}

		ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
		if (arrInfo == null)
			return;
		
		// The adapter gets arrInfo itself, so later clear calls on the list change what the
		// adapter holds.
		ForTheYouthListAdapter arrAdapter = new ForTheYouthListAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo, fileDir, getActivity());
	   	lstResults.setAdapter(arrAdapter);
		
	   	progStat.setVisibility(View.GONE);
		// Exactly one of the list or the empty-state text is shown after a load.
		if (lmat.size() > 0)
    		lstResults.setVisibility(View.VISIBLE);
		else
			txtNoContents.setVisibility(View.VISIBLE);
    }

    private void checkAndCreateDirectory(String dirName){
        // Joins the paths as strings, so "/Pdf" becomes a folder directly under the external
        // storage root; fileDir is assigned whether or not mkdirs succeeds.
        File new_dir = new File( rootDir + dirName );
        if( !new_dir.exists() ){
            new_dir.mkdirs();
        }
        fileDir = new_dir;
    }
    
    private class downloadData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String url = urls[0];
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			
			try {
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity r_entity = response.getEntity();

				String jsonString = EntityUtils.toString(r_entity);
				// Any body that is not a JSON array throws and is caught below, and the stored
				// rows are shown as before.
				JSONArray jArray = new JSONArray(jsonString);

				for(int i = 0; i < jArray.length(); i++){
					String sFileName = "";
					String sUrl = "";
					Integer fz=0;

					JSONObject jObj = jArray.getJSONObject(i); 
										
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		    	    // parse reads from the start and ignores text after the seconds; a PostedDate
		    	    // in another shape throws and ends the loop, leaving earlier items inserted.
		    	    Date tdate = formatter.parse(jObj.getString("PostedDate"));
					if (!jObj.isNull("MaterialFile")){
						sUrl = jObj.getString("MaterialFile");
						// Keeps the text after the last slash, so ".../files/talk.pdf" gives
						// "talk.pdf"; with no slash, the whole string is kept.
						sFileName = sUrl.substring(sUrl.lastIndexOf('/')+1, sUrl.length());						
					}
					
					// Existing Ids are never updated; new rows start with download flag "0" and
					// size 0.
					if (db.CheckForTheYouthIfSynched(jObj.getString("Id")) == false)
	    	    		db.addForTheYouth(new com.velsania.cop.models.ForTheYouth(jObj.getString("Id"), tdate, jObj.getString("Title"), 
	    	    				jObj.getString("ServerId"), sUrl, "0", sFileName, fz));
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// The result is always null and onPostExecute ignores it, so a failed download shows
			// no message.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			// getActivity is null once the fragment is detached, so no UI work happens then.
			if (getActivity() == null) return;
			getContents();
	    }
    }	
}
