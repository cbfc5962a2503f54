/*
 * Lists the top worship songs of the current month. The rows are fetched from the server's
 * WorshipSongsAPI, stored in SQLite, and always displayed by reading the database back.
 * onCreateView makes the /WorshipSongs folder, then runs downloadData only when the network is up
 * and the table is empty; otherwise it calls getContents. Refresh clears the lists and fetches
 * again. downloadData inserts the rows not yet synced, and its onPostExecute calls getContents,
 * which rebuilds arrIds and arrInfo and binds a TopWorshipAdapter given fileDir as the download
 * folder.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.velsania.cop.models.WorshipSongs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

public class TopWorshipSongs extends Fragment {

	/**
	 * These are static, so every instance shares them, and each onCreateView replaces the lists
	 * left by an earlier one.
	 */
	public static ListView lstResults;
	ProgressBar progStat;
	TextView txtNoContents;
	public static ArrayList<String> arrIds;
	public static ArrayList<FileDownloadInfo> arrInfo;
	MySQLiteHelper db;
	NetworkState ns;
	View view;
	downloadData dd;
	File rootDir, fileDir;
	boolean bRequestFinished;
	
	public TopWorshipSongs(){

		// checkAndCreateDirectory appends the folder name to this root.
		rootDir = Environment.getExternalStorageDirectory();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view	=	inflater.inflate(R.layout.fragment_list, container, false);
		db= new MySQLiteHelper(getActivity());
		bRequestFinished = false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<FileDownloadInfo>();
		// This must run before getContents because it sets fileDir, which the adapter receives.
		checkAndCreateDirectory("/WorshipSongs");

		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
		TextView txtTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("Top 40 Worship Songs");
		ab.setCustomView(mAb);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		txtNoContents = (TextView) view.findViewById(R.id.txtNoContents);
		progStat = (ProgressBar) view.findViewById(R.id.progStatus_1);	

		ns = new NetworkState(getActivity());

		progStat.setVisibility(View.VISIBLE);				

		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener(){		

			@Override
			public void onClick(View v) {
				((MainTabFragmentActivity) getActivity()).switchBackFragments("Tab3");	
				
				// Cancelling the fetch means its onPostExecute does not run after leaving this
				// screen.
				if (dd != null){
					dd.cancel(true);
				}
			}

		});	

		ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		btnR.setOnClickListener(new View.OnClickListener(){		

			@Override
			public void onClick(View v) {

				
				// With no network, the stored rows are still shown, along with a toast.
				if(!ns.checkNetworkAvailability()){
					
					Toast.makeText(getActivity().getApplicationContext(),"No network/internet connection", Toast.LENGTH_SHORT).show();
		    		
		    		getContents();					
					
				}else{				
					
					arrIds.clear();
					arrInfo.clear();
					
					// This local variable hides the static lstResults but finds the same list
					// view.
					ListView lstResults = (ListView) view.findViewById(R.id.sermonList); 
					lstResults.setAdapter(null);
															
					progStat.setVisibility(View.VISIBLE);					
					lstResults.setVisibility(View.GONE);
					txtNoContents.setVisibility(View.GONE);

					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH counts from 0, so adding 1 gives 1–12; the third month of the
					// year is 2 + 1 = 3, sent as &mon=3.
					int mon = cal.get(Calendar.MONTH) + 1;
					int yr = cal.get(Calendar.YEAR);

					String url =  MainTabFragmentActivity.nServerAddress + "/api/WorshipSongsAPI/GetWorshipSongListByMonth?serverId="+String.valueOf(MainTabFragmentActivity.nSelServerId)+"&mon="+String.valueOf(mon)
					+"&yr="+String.valueOf(yr);

					dd = new downloadData();
					dd.execute(url);

					lstResults.requestFocus();

				}
			}
		});

		lstResults = (ListView) view.findViewById(R.id.sermonList);
		lstResults.requestFocus();				
		lstResults.setVisibility(View.GONE);

		if(!ns.checkNetworkAvailability()){

			Toast.makeText(getActivity().getApplicationContext(),"No network/internet connection", Toast.LENGTH_SHORT).show();
    		
    		getContents();

		}else{				

			Calendar cal = Calendar.getInstance();
			int mon = cal.get(Calendar.MONTH) + 1;
			int yr = cal.get(Calendar.YEAR);

			String url =  MainTabFragmentActivity.nServerAddress + "/api/WorshipSongsAPI/GetWorshipSongListByMonth?serverId="+String.valueOf(MainTabFragmentActivity.nSelServerId)+"&mon="+String.valueOf(mon)
			+"&yr="+String.valueOf(yr);

			// The server is contacted only when the table is empty. Otherwise the stored rows are
			// shown until the user taps refresh.
			if(db.getAllWorshipSongs().isEmpty() || db.getAllWorshipSongs() == null)
			{
				dd = new downloadData();
				dd.execute(url);
			}else{

				getContents();
			}	

		}

		return view;
	}

	private class downloadData extends AsyncTask<String, Void, String> {

		/**
		 * Stays "" unless at least one row is processed, so an empty array also ends in the
		 * connection error toast, shown over the stored rows.
		 */
		String ret = "";

		@Override
		protected String doInBackground(String... urls) {

			String url = urls[0];

			HttpParams httpParameters = new BasicHttpParams();
			// These are a 3-second connect timeout and a 5-second socket read timeout; when either
			// expires, the request throws into the catch and ret stays "".
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);		
			HttpClient httpclient = new DefaultHttpClient(httpParameters);			
			HttpGet httpGet = new HttpGet(url);

			try {
				// Execute HTTP Get Request                
				HttpResponse response = httpclient.execute(httpGet);

				String jsonString = EntityUtils.toString(response.getEntity());					
				// The body must be a JSON array at the top level; a JSON object or an HTML error
				// page throws before any row is stored.
				JSONArray jArray = new JSONArray(jsonString);

				Integer fz = 0;

				for(int i=0; i<jArray.length(); i++){

					// Each new row is stored with file size 0 and "0" as its downloaded flag.
					fz =0;
					String sSongUrl = "";
					String sFileName = "";
					String sLyrics = "";
					
					JSONObject jObj = jArray.getJSONObject(i);

					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					// A PostedDate that does not start in this pattern throws, which ends the
					// whole loop, so later rows are skipped.
					Date tdate = formatter.parse(jObj.getString("PostedDate"));	
					
					if(!jObj.isNull("SongFile")){
						
						sSongUrl = jObj.getString("SongFile");						
						// The file name is the text after the last '/'; "…/Songs/hymn.mp3" gives
						// "hymn.mp3". Without a '/', lastIndexOf returns -1 and the whole string
						// is kept.
						sFileName = sSongUrl.substring(sSongUrl.lastIndexOf('/') + 1, sSongUrl.length());
					}	
					
					if(!jObj.isNull("Lyrics")){
						
						sLyrics = jObj.getString("Lyrics");				
					}	
					
					// Rows whose Id is already stored are skipped, not updated, so running the
					// sync again adds no duplicates.
					if(!db.CheckIfSynched(jObj.getString("Id"))){						
						
						db.addWorshipSongs(new WorshipSongs(jObj.getString("Id"), tdate, jObj.getString("Title"),
								jObj.getString("ServerId"), sSongUrl, sLyrics, "0", sFileName, fz));	
					}
					
					Log.d("songs",  jObj.getString("Id"));

					ret = "1";
				}


			} catch (Exception e) {
				// Rows inserted before a failure stay in the database. If at least one row was
				// processed, ret is already "1" and no error is shown.
				e.printStackTrace();
			}
			return ret;

		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may be detached by the time the request ends; without an activity there
			// is no context for toasts or the adapter.
			if (getActivity() == null) return;

			if(result.equals("1")){

				getContents();									

			}else{

				// The result is always "" here, so the toast reads "Error::Connection Error".
				Toast.makeText(getActivity().getApplicationContext(),
						"Error:"+ result +":Connection Error", Toast.LENGTH_LONG).show();	        
				getContents();

			}	
		}

	}


	/**
	 * Rebuilds both lists from every stored song, formats each posted date for display, and binds
	 * a new adapter. The list is shown when there are rows, and the no-contents text when there
	 * are none. Any exception is only printed, and if it comes before the adapter is set, the
	 * progress bar stays visible.
	 */
	private void getContents(){

		try{

			arrIds.clear();
			arrInfo.clear();				
			List<WorshipSongs> lmat = db.getAllWorshipSongs();

			for(WorshipSongs s : lmat){
				
				arrIds.add(s.getId());
				
				// This display pattern shows a stored date as a short month name, day and year,
				// following the device locale.
				SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());				
				String dt = dispformatter.format(s.getPostedDate());

				String title = s.getTitle();	

				arrInfo.add(new FileDownloadInfo(s.getId(), title, dt, s.IsDownloaded, 
						s.getSongFile(), s.getFilename(), s.getFileSize(), "", ""));		
			}
			
			lstResults = (ListView) view.findViewById(R.id.sermonList);	
			
			if (arrInfo == null) {
				return;
			}
			
			TopWorshipAdapter arrAdapter = new TopWorshipAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, 
					arrInfo, fileDir, getActivity(), getActivity());		
			lstResults.setAdapter(arrAdapter);		
			progStat.setVisibility(View.GONE);	

			if(lmat.size() > 0)
				lstResults.setVisibility(View.VISIBLE);
			else
				txtNoContents.setVisibility(View.VISIBLE);
			db.close();

		}catch(Exception ex){
			ex.printStackTrace();			

		}
	}


	/**
	 * mkdirs also creates missing parent folders. Its result is not checked, so fileDir is set
	 * whether or not creation succeeded.
	 */
	private void checkAndCreateDirectory(String dirName){
		File new_dir = new File( rootDir + dirName );		
		if( !new_dir.exists() ){
			new_dir.mkdirs();
		}
		fileDir = new_dir;
	}

}
