/*
 * Lists the Connect Group material entries stored in a local SQLite database, first fetching the
 * current month's entries from the selected server when the network is up. onCreateView builds the
 * custom action bar and wires the back and refresh buttons. It then either starts downloadData or
 * goes straight to getContents. downloadData runs the HTTP GET off the UI thread and inserts each
 * entry whose Id is not yet stored; its onPostExecute always ends in getContents, which rebuilds
 * arrIds and arrInfo from every stored row and binds them to the list through ConnectListAdapter.
 * The lists, text view, progress bar and list view are static, so each new view overwrites what an
 * earlier instance put there.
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
import com.velsania.cop.models.Material;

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

public class ConnectMaterial extends Fragment {
	View view;
	/**
	 * Static and rebuilt by getContents, which keeps it index-aligned with arrInfo: entry i of
	 * each list comes from the same stored row.
	 */
	public static ArrayList<String> arrIds;
	public static ArrayList<FileDownloadInfo> arrInfo;
	/**
	 * fileDir becomes this root plus "/Pdf" through checkAndCreateDirectory, and is handed to the
	 * list adapter.
	 */
	File rootDir = Environment.getExternalStorageDirectory();	
	File fileDir;
	boolean bRequestFinished;
	public static TextView txtNoContents;
	static ProgressBar progStat;
	MySQLiteHelper db;
	NetworkState ns;
	public static ListView lstResults;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, container, false);
		db = new MySQLiteHelper(getActivity());
		bRequestFinished = false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<FileDownloadInfo>(); 
		// Has to run before any getContents call, because that method passes fileDir to the
		// adapter.
		checkAndCreateDirectory("/Pdf");

		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(
				R.layout.my_actionbar_noabout, null);		
		TextView txtTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("Connect Group Material");
		ab.setCustomView(mAb);
		// With DISPLAY_SHOW_CUSTOM as the only flag, the inflated view replaces the default title
		// and home area.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		
		txtNoContents = (TextView) view.findViewById(R.id.txtNoContents);
		progStat = (ProgressBar) view.findViewById(R.id.progStatus_1);
		ns = new NetworkState(getActivity());
		// Stays visible until getContents hides it, so a slow download shows only the spinner.
		progStat.setVisibility(View.VISIBLE);
		
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				((MainTabFragmentActivity) getActivity())
					.switchBackFragments("Tab3");
			}
		});

		
		ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		btnR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Offline refresh still re-binds the stored rows, so the list stays usable without
				// a connection.
				if (!ns.checkNetworkAvailability()){
					Toast.makeText(getActivity().getApplicationContext(),"No network/internet connection",Toast.LENGTH_SHORT).show();
					getContents();
				}
				else{
					// Empties the lists and adapter and hides both the list and the empty text,
					// leaving only the spinner until onPostExecute reloads.
					arrIds.clear();
					arrInfo.clear();
					// This local variable shadows the static lstResults field.
					ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
					lstResults.setAdapter(null);					
					progStat.setVisibility(View.VISIBLE);
					lstResults.setVisibility(View.GONE);
					txtNoContents.setVisibility(View.GONE);

					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH is zero-based, so March reads as 2 and becomes mon=3.
					int mon = (cal.get(Calendar.MONTH)) +1;
					int yr = cal.get(Calendar.YEAR);					
					String url = MainTabFragmentActivity.nServerAddress + "/api/MaterialAPI/GetMaterialListByMonth?serverId=" + String.valueOf(MainTabFragmentActivity.nSelServerId) + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
					downloadData dd = new downloadData();
					dd.execute(url);
					lstResults.requestFocus();										
				}
			}
		});	
		
		lstResults = (ListView) view.findViewById(R.id.sermonList);
		lstResults.requestFocus();
		lstResults.setVisibility(View.GONE);

		if (!ns.checkNetworkAvailability()){
			Toast.makeText(getActivity().getApplicationContext(),"No network/internet connection",Toast.LENGTH_SHORT).show();
			getContents();
		}
		else{
			Calendar cal = Calendar.getInstance();
			int mon = (cal.get(Calendar.MONTH)) +1;
			int yr = cal.get(Calendar.YEAR);
			String url = MainTabFragmentActivity.nServerAddress + "/api/MaterialAPI/GetMaterialListByMonth?serverId=" + String.valueOf(MainTabFragmentActivity.nSelServerId) + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
			
			// Download only when nothing is stored locally yet
			if (db.getAllMaterial().isEmpty() || db.getAllMaterial() == null){
				downloadData dd = new downloadData();
				dd.execute(url);
			}
			else{
				// Once rows are stored, the list is built from them alone even when online; only
				// the refresh button asks the server for the current month again.
				getContents();						
			}
		}			
		return view;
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
    
    public void downloadFile(){
    	// Only shows the directory path; nothing is downloaded here.
    	Toast.makeText(getActivity(), fileDir.toString(), Toast.LENGTH_LONG).show();
    }
    
    private class downloadData extends AsyncTask<String, Void, String> {

		/**
		 * Stays "" unless at least one item is read. onPostExecute treats anything but "1" as a
		 * failure, so an empty array also shows "Connection Problem" before the stored rows.
		 */
		String ret = "";
    	
		@Override
		protected String doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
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

				// The body must be a JSON array; any other body throws and is caught below, so ret
				// stays "".
				String jsonString = EntityUtils.toString(r_entity);
				JSONArray jArray = new JSONArray(jsonString);
				
				for(int i = 0; i < jArray.length(); i++){
					String sFileName = "";
					String sUrl = "";
					Integer fz=0;
						
					JSONObject jObj = jArray.getJSONObject(i);
					// parse reads from the start of the text and ignores anything after the
					// seconds, so a fractional-second suffix is dropped; a PostedDate in another
					// shape throws and stops the loop, leaving earlier items already inserted.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		    	    Date tdate = formatter.parse(jObj.getString("PostedDate"));
		    	    
					if (!jObj.isNull("MaterialFile")){
						sUrl = jObj.getString("MaterialFile");
						// Keeps the text after the last slash, so ".../files/notes.pdf" gives
						// "notes.pdf"; with no slash, lastIndexOf returns -1 and the whole string
						// is kept.
						sFileName = sUrl.substring(sUrl.lastIndexOf('/')+1, sUrl.length()); 						
					}
					
					// Existing Ids are never updated; new rows start with download flag "0" and
					// size 0.
					if (db.CheckMaterialIfSynched(jObj.getString("Id")) == false)
	    	    		db.addMaterial(new Material(jObj.getString("Id"), tdate, jObj.getString("Title"), jObj.getString("ServerId"), sUrl, "0", sFileName, fz));
					
					// Set after each item's insert check, so one processed item is enough for
					// success even if a later item throws.
					ret = "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			return ret;
		}

		@Override
		protected void onPostExecute(String result){
			// getActivity is null once the fragment is detached, so no UI work happens then.
			if (getActivity() == null) return;
			
			// Both branches reload the stored rows; the only difference is the toast.
			if (result.equals("1"))
				getContents();
			else {
				Toast.makeText(getActivity().getApplicationContext(), "Connection Problem", Toast.LENGTH_LONG).show();
				getContents();
			}
	    }		
    }
    
    private void getContents(){
		try{
			// Lists the whole table, not only the current month, so entries from earlier fetches
			// stay visible.
			arrIds.clear();
			arrInfo.clear();
			List<Material> lmat = db.getAllMaterial();
			for (Material s : lmat) {
				arrIds.add(s.getId());
				// Shows dates as a short month name, day and year in the device locale.
				SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
				String dt = dispformatter.format(s.getPostedDate());
				String title = s.getTitle();			
				arrInfo.add(new FileDownloadInfo(s.getId(), title, dt, s.IsDownloaded, s.getMaterialFile(), s.getFilename(), s.getFileSize(), "", ""));
			}
			
			lstResults = (ListView) view.findViewById(R.id.sermonList);
			if (arrInfo == null)
				return;
			
	    	// The adapter gets arrInfo itself, so later clear calls on the list change what the
	    	// adapter holds.
	    	ConnectListAdapter arrAdapter = new ConnectListAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo, fileDir, getActivity());
	    	lstResults.setAdapter(arrAdapter);
			progStat.setVisibility(View.GONE);
			// Exactly one of the list or the empty-state text is shown after a load.
			if (lmat.size() > 0)
	    		lstResults.setVisibility(View.VISIBLE);
			else
				txtNoContents.setVisibility(View.VISIBLE);
			// Closes the helper after every load, including the one that follows each refresh.
			db.close();			
		}
		catch (Exception e){
			// An exception before the visibility changes leaves the spinner showing and the list
			// hidden.
			e.printStackTrace();
		}
    }
}
