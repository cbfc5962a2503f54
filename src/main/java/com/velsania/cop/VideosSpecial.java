/*
 * Shows the current month's special videos in a list fragment. On view creation it sets a custom
 * action bar and ensures a "/CopVideos" folder under external storage. It then fills the list from
 * the SQLite store, or starts downloadData, which fetches a JSON list from the server in the
 * background, inserts records not yet synced, and then rebuilds the list from the database on the
 * UI thread. getVideosFromDb is the one path that fills the static arrIds and arrInfo lists and
 * sets the adapter. MainActivity.isDownloadedSpecial decides whether the progress bar or the list
 * shows first and whether a fetch is needed at all.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.FileDownloadInfo;
import com.velsania.cop.models.SpecialVideos;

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

public class VideosSpecial extends Fragment {

	View view;
	File rootDir = Environment.getExternalStorageDirectory();
	/**
	 * Static and recreated on every onCreateView, so they always hold the rows of the latest
	 * fragment view.
	 */
	public static ArrayList<String> arrIds;
	public static ArrayList<FileDownloadInfo> arrInfo;
	File fileDir;
	public static TextView dlLabel;
	public static TextView DLtitle, prg;
	Spinner spinnerV;
	TextView txtNoVidz;
	boolean bRequestFinished;
	MySQLiteHelper db;
	public static ListView lstResults;
	NetworkState ns;
	public static ProgressBar progStat;
	public static ImageButton btnR;
	/**
	 * Only refresh stores its task here; the initial fetch uses a local variable, so the back
	 * button can cancel only a refresh-started task.
	 */
	public static downloadData dd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_videos, container, false);
		db = new MySQLiteHelper(getActivity());
		view.setKeepScreenOn(true);
		bRequestFinished = false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<FileDownloadInfo>();
		// Creates the folder if missing and sets fileDir, which is later passed to the list
		// adapter as the download folder.
		checkAndCreateDirectory("/CopVideos");
		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
		TextView title = (TextView) mAb.findViewById(R.id.txtTitle);
		title.setText("Special Video Downloads");
		ab.setCustomView(mAb);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		txtNoVidz = (TextView) view.findViewById(R.id.txtNoVideos);
		progStat = (ProgressBar)view.findViewById(R.id.progStatus);
		ns = new NetworkState (getActivity());

		// Until a fetch has succeeded, the progress bar shows and the list stays hidden until
		// results arrive.
		if (MainActivity.isDownloadedSpecial == false)
			progStat.setVisibility(View.VISIBLE);
		else
			progStat.setVisibility(View.GONE);
		
		
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity) getActivity()).viewFragmentDetails(18);
				if (dd != null)
				{	
					dd.cancel(true);
				}
			}
		});

		 // Offline, refresh only reloads stored rows; online, it clears the list, shows the
		 // progress bar and fetches the current month again.
		 btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
			btnR.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (!ns.checkNetworkAvailability()){
						Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
						getVideosFromDb();
					}else{
						arrIds.clear();
						arrInfo.clear();
						// This local variable hides the static lstResults field.
						ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
						lstResults.setAdapter(null);
						progStat.setVisibility(View.VISIBLE);
						lstResults.setVisibility(View.GONE);
						txtNoVidz.setVisibility(View.GONE);
						
						Calendar cal = Calendar.getInstance();
						// Calendar.MONTH counts from zero, so March gives 2 and mon becomes 3 as
						// the request expects.
						int mon = cal.get(Calendar.MONTH) + 1;
						int yr = cal.get(Calendar.YEAR);
						String url = MainTabFragmentActivity.nServerAddress+"/api/SpecialVideoAPI/GetVideoListByMonth?serverId="+ MainTabFragmentActivity.nSelServerId+"&mon="+String.valueOf(mon)+"&yr="+String.valueOf(yr);
					    dd = new downloadData();
						dd.execute(url);
						lstResults.requestFocus();
						
					}
				}
			});

			lstResults = (ListView) view.findViewById(R.id.sermonList);
			lstResults.requestFocus();
			if (MainActivity.isDownloadedSpecial == false)
				lstResults.setVisibility(View.GONE);
			else
				lstResults.setVisibility(View.VISIBLE);
			
			// Order of choices: offline or already fetched reads the database; otherwise any
			// stored rows are shown without fetching, and only an empty store starts a fetch.
			if (!ns.checkNetworkAvailability()){
				Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
				getVideosFromDb();
			}else{
			
			if (MainActivity.isDownloadedSpecial)
			{
				getVideosFromDb();
			}else{
				
				
			Calendar cal = Calendar.getInstance();
			int mon = cal.get(Calendar.MONTH) + 1;
			int yr = cal.get(Calendar.YEAR);
			String url = MainTabFragmentActivity.nServerAddress+"/api/SpecialVideoAPI/GetVideoListByMonth?serverId="+ MainTabFragmentActivity.nSelServerId+"&mon="+String.valueOf(mon)+"&yr="+String.valueOf(yr);
			if(!db.getAllSpecialVideos().isEmpty() && db.getAllSpecialVideos() != null ) {
				getVideosFromDb();
				return view;
			}else{
				// This local task hides the static dd, so the back button cannot cancel it.
				downloadData dd = new downloadData();
				dd.execute(url);
								
			}
			}
		}
		return view;
	}


	private void checkAndCreateDirectory(String dirName){
		File new_dir = new File( rootDir + dirName );
		if( !new_dir.exists() )
		{
			new_dir.mkdirs();
		}
		fileDir = new_dir;
	}
	/**
	 * Rebuilds both static lists from all stored special videos and attaches a new adapter; any
	 * exception is printed and leaves the list as it was.
	 */
	private void getVideosFromDb()
	{		
		ListView lstResults;
		try{
			arrIds.clear();
			arrInfo.clear();
			List<SpecialVideos> lvids = db.getAllSpecialVideos();
			for (SpecialVideos s : lvids){
				arrIds.add(s.getID());
				SimpleDateFormat dispformatter = new SimpleDateFormat("E, MMM dd, yyyy", Locale.getDefault());
				String dt = dispformatter.format(s.getPostedDate());
				arrInfo.add(
						new FileDownloadInfo(s.getID(), s.getTitle(), dt, s.IsDownloaded,
								s.getUrl(), s.getFilename(), s.getFileSize(),
								s.getThumbnail(), s.getDescription()));	
			}
			lstResults = (ListView) view.findViewById(R.id.sermonList);
			if (arrInfo == null) return;
			VideosSpecialListAdapter arrAdapter = new VideosSpecialListAdapter(getActivity().getApplicationContext(),
					R.layout.sermon_list, arrInfo,
					fileDir, getActivity(), getActivity());
			lstResults.setAdapter(arrAdapter);
			progStat.setVisibility(View.GONE);
			// The progress bar is hidden either way; an empty store shows the "no videos" text
			// instead of the list.
			if (lvids.size() > 0)
			{	
				lstResults.setVisibility(View.VISIBLE);
			}
			else{ 
				txtNoVidz.setVisibility(View.VISIBLE);	
			}
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Runs the HTTP request and database inserts off the UI thread; ret stays "" until at least
	 * one array element has been processed.
	 */
	private class downloadData extends AsyncTask<String, Void, String> {

		String ret = "";

		@Override
		protected String doInBackground(String... arg0) {

			String url = arg0[0];
			HttpParams httpParameters = new BasicHttpParams();
			// Connection timeout is 3000 ms and socket read timeout 5000 ms, so a slow server
			// fails within seconds.
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			String jsonString = "";
			String sThumb = "";
			String sdesc ="";
			String sFileName = "";
			String sUrl = "";
			Integer fz = 0;  
			try {
				HttpResponse response = httpclient.execute(httpGet);
				jsonString = EntityUtils.toString(response.getEntity());
				// Any exception, from the network, JSON or date parsing, ends the loop; records
				// inserted before it stay stored.
				JSONArray jArray = new JSONArray(jsonString);
				for (int i = 0; i < jArray.length(); i++)
				{
					sFileName = "";
					sUrl = "";
					fz = 0;	  // FileSize = 0
					sThumb = "";
					sdesc ="";
					JSONObject jObj = jArray.getJSONObject(i);
					// PostedDate is parsed with no time zone offset, so it is read in the device's
					// default zone.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					Date tdate = formatter.parse(jObj.getString("PostedDate"));	            
					// Url may be null; when present, the file name is its last path segment.
					if (!jObj.isNull("Url"))
					{
						sUrl = jObj.getString("Url");
						sFileName = sUrl.substring(sUrl.lastIndexOf('/') + 1, sUrl.length()); 
					}

					if (!jObj.isNull("Thumbnail"))
					{
						sThumb = jObj.getString("Thumbnail"); 
					}

					if (!jObj.isNull("Description"))
					{
						sdesc = jObj.getString("Description"); 
					}

					// Inserts only ids not yet synced, so repeated fetches add no duplicates; new
					// records start with downloaded "0" and file size 0.
					if (!db.CheckSpecialVideoIfSynched(jObj.getString("Id")))
					{
						db.addSpecialVideo(new SpecialVideos(jObj.getString("Id"),
								jObj.getString("Title"), tdate,
								sUrl, sThumb,jObj.getString("ServerId"),"0", sFileName,fz,sdesc));
					}
					// Set for every processed element, including ones already stored, so one
					// parsed element is enough to count as success.
					ret = "1";
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return ret;
		}

		protected void onPostExecute(String result) {
			// The fragment may have been detached while the request ran; without an activity there
			// is nothing to update.
			if (getActivity() == null) return;
			// An empty array or a failure before the first element both produce "" and show the
			// error toast over the stored rows.
			if (result.equals("1"))
			{
				// Set once videos came. Later views then read from the database instead of
				// fetching; after a failure the next view fetches again.
				MainActivity.isDownloadedSpecial = true;
				// The flag is still set when the task was cancelled, but the list is not rebuilt.
				if (isCancelled() == true) return;
				getVideosFromDb();
			}else{
				Toast.makeText(getActivity().getApplicationContext(), "Error Connection Problem", Toast.LENGTH_LONG).show();
				getVideosFromDb();
			}

		}

	}
}
