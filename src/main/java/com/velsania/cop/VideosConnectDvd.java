/*
 * Lists the Connect DVD videos for the current month, read from the local SQLite store through
 * MySQLiteHelper and fetched from the server when needed. When there is no network, or
 * MainActivity.isDownloaded is set, onCreateView loads from the database. Otherwise it loads the
 * database rows if there are any and starts downloadData if there are none. downloadData GETs the
 * month's JSON list off the UI thread and inserts entries not yet stored, and its onPostExecute
 * then reloads the list from the database through getVideosFromDb. The refresh button clears the
 * rows and forces a download, and the back button leaves and cancels a refresh download. The
 * static fields hold one copy shared by every instance.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.ConnectDVD;
import com.velsania.cop.models.FileDownloadInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideosConnectDvd extends Fragment {
	/**
	 * RefreshList finds this fragment in the fragment manager by this tag.
	 */
	private static final String TAG = VideosConnectDvd.class.getSimpleName();
	/**
	 * Video ids in database order, parallel to arrInfo.
	 */
	static ArrayList<String> arrIds;
	Spinner spinnerV;
	/**
	 * Rows backing the list adapter; because the list is static, RefreshAdapter in onStart rebinds
	 * the rows from the last load.
	 */
	static ArrayList<FileDownloadInfo>  arrInfo;
	/**
	 * The CopVideos directory under external storage, passed to each list adapter.
	 */
	static File fileDir;
	public static ListView lstResults;
	NetworkState ns;
	public static ImageButton btnR;
	MySQLiteHelper db;
	public static ProgressBar progStat;
	public static TextView dlLabel, DLtitle, prg;
	boolean DownloadState = false, bRequestFinished;
	TextView txtNoVidz;
	/**
	 * Holds only a download started by the refresh button; it stays null until refresh first
	 * fetches.
	 */
	private static downloadData dd;
	
	View view;
	File rootDir =  Environment.getExternalStorageDirectory();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_videos, container, false);
		// Keeps the screen on while this view is shown.
		view.setKeepScreenOn(true);
		db = new MySQLiteHelper(getActivity());
		bRequestFinished = false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<FileDownloadInfo>();
			
		// Must run before any adapter is built, since it sets fileDir.
		checkAndCreateDirectory("/CopVideos"); //create dynamic directory to place video file
		
		//CUSTOM ACTIONBAR
		ActionBar ab =  getActivity().getActionBar();		
		ab.setDisplayHomeAsUpEnabled(false);
		
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
		TextView txtTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("Connect DVD");
		ab.setCustomView(mAb);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		txtNoVidz = (TextView) view.findViewById(R.id.txtNoVideos);
		progStat = (ProgressBar) view.findViewById(R.id.progStatus);
		ns = new NetworkState(getActivity());
		
		// MainActivity.isDownloaded becomes true when a fetch brings videos. Until then the
		// progress bar shows and the list is hidden.
		if (!MainActivity.isDownloaded){
			progStat.setVisibility(View.VISIBLE);
		}else{
			progStat.setVisibility(View.GONE);
		}

		//BACK BUTTON
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity)getActivity()).viewFragmentDetails(18);
				
				if (dd != null){
					dd.cancel(true);
				}
			}
		});
		
		//REFRESH 
		btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		btnR.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When offline, refresh shows a toast and redisplays the stored rows instead.
				if (!ns.checkNetworkAvailability()){
					Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
					getVideosFromDb();
				}else{	
					// Rows and adapter are cleared and the progress bar shown, so the list stays
					// hidden while the fetch runs.
					arrIds.clear();
					arrInfo.clear();
					
					ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
					lstResults.setAdapter(null);
					
					RelativeLayout R1 =  (RelativeLayout)view. findViewById(R.id.relativeLayout1);
					R1.setGravity(Gravity.CENTER_HORIZONTAL);
					progStat.setVisibility(View.VISIBLE);
					lstResults.setVisibility(View.GONE);
					txtNoVidz.setVisibility(View.GONE);
					
					Calendar cal = Calendar.getInstance(); 
					// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; March gives mon=3
					// in the query.
					int mon = cal.get(Calendar.MONTH)+1;
					int yr = cal.get(Calendar.YEAR);
					
					String url = MainTabFragmentActivity.nServerAddress + "/api/ConnectDVDAPI/GetConnectDVDListByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
					dd = new downloadData();
					// Stored in the static dd so the back button can cancel it.
					dd.execute(url);
					
					lstResults.requestFocus();
				}
			}
		});

		//LIST VIEW
		lstResults = (ListView) view.findViewById(R.id.sermonList);
		lstResults.requestFocus();
		if(!MainActivity.isDownloaded){
			lstResults.setVisibility(View.GONE);
		}else{
			lstResults.setVisibility(View.VISIBLE);
		}
		
		if(!ns.checkNetworkAvailability()){
			Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
			getVideosFromDb();
		}else{
			
			if(MainActivity.isDownloaded){
				getVideosFromDb();
			}else{
				Calendar cal = Calendar.getInstance(); 
				int mon = cal.get(Calendar.MONTH)+1;
				int yr = cal.get(Calendar.YEAR);
				
				String url = MainTabFragmentActivity.nServerAddress + "/api/ConnectDVDAPI/GetConnectDVDListByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
				
				//Check the database if we have any records, else fetch online
				if(!db.getAllConnectDVD().isEmpty() && db.getAllConnectDVD() != null){
					getVideosFromDb();
				}else{
					// This task goes into a local variable rather than the static dd, so the back
					// button does not cancel it.
					downloadData dd = new downloadData();
					dd.execute(url);
				}
			}

		}

		return view;
	} 

	
	private void checkAndCreateDirectory(String dirName){
			// Creates the directory with any missing parents if it does not exist yet.
			File new_dir = new File( rootDir + dirName );
			if( !new_dir.exists() ){
				new_dir.mkdirs();
			}
			fileDir = new_dir;
	}
	
	/**
	 * Detaching and reattaching the fragment in one transaction rebuilds its view, so onCreateView
	 * runs again.
	 */
	public void RefreshList(){
		Fragment frg = getFragmentManager().findFragmentByTag(TAG);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(frg);
		ft.attach(frg);
		ft.commit();
	}
	
	/**
	 * Rebuilds arrIds and arrInfo from all stored ConnectDVD rows, formats each posted date as
	 * weekday, month, day and year in the default locale, and binds a new adapter to the list.
	 */
	private void getVideosFromDb(){
		try{
			
			arrIds.clear();
			arrInfo.clear();
			List<ConnectDVD> lvids =  db.getAllConnectDVD();
			
			for (ConnectDVD s : lvids){
				arrIds.add( s.getID());
				
				SimpleDateFormat dispformatter = new SimpleDateFormat("E, MMM dd, yyyy", Locale.getDefault());
				String dt = dispformatter.format(s.getPostedDate());
				arrInfo.add(new FileDownloadInfo(s.getID(), s.getTitle(), dt, s.IsDownloaded, s.getUrl(), s.getFilename(), s.getFileSize(), s.getThumbnail(), s.getDescription()));
				
			}
			
			lstResults = (ListView) view.findViewById(R.id.sermonList);
			
			if (arrInfo == null){
				return;
			}
			
			VideosConnectListAdapter arrAdapter = new VideosConnectListAdapter(getActivity().getApplicationContext(), R.layout.sermon_list,arrInfo, fileDir,getActivity(),getActivity());
			lstResults.setAdapter(arrAdapter);
			arrInfo.retainAll(arrInfo);
			
			progStat.setVisibility(View.GONE);
			
			// With no stored rows the list keeps its visibility and the no-videos text shows
			// instead.
			if (lvids.size() > 0) {
				lstResults.setVisibility(View.VISIBLE);
			} else {
				txtNoVidz.setVisibility(View.VISIBLE);
			}
			
			arrAdapter.notifyDataSetChanged();
			
			// The helper is closed after each load. Any exception is printed and leaves the views
			// as they were.
			db.close();
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView on every start and replaces the list's adapter with a new one
		// over the same arrInfo.
		RefreshAdapter();
	}
	
	public void RefreshAdapter(){
		VideosConnectListAdapter arrAdapter = new VideosConnectListAdapter(getActivity().getApplicationContext(),R.layout.sermon_list,arrInfo, fileDir,getActivity(),getActivity());
		lstResults.setAdapter(arrAdapter);
		arrInfo.retainAll(arrInfo);
	}

	private class downloadData extends AsyncTask<String, Void, String> {
		
		/**
		 * Stays empty unless at least one array element is processed before an exception. An empty
		 * array, or a failure before the first element, makes onPostExecute report a failed
		 * connection. If three elements arrive and the third fails, the first two are stored and
		 * the result is still "1".
		 */
		String ret = "";
		@Override
		protected String doInBackground(String ... params) {
			String url  = params[0];
						
			HttpParams httpParameters = new BasicHttpParams();
			// Timeouts are in milliseconds: 3 s to connect and 5 s waiting for data.
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);				
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			
			try{
				
				String jsonString = EntityUtils.toString(httpclient.execute( httpGet ).getEntity());
				
				JSONArray jArray = new JSONArray(jsonString);
				Integer fz =  0;
				for ( int i =0; i< jArray.length(); i++ ){
					
					//INFO
					String sFileName = "", sUrl = "", sThumb = "", sdesc = "";
					
					JSONObject jObj = jArray.getJSONObject(i);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					// A PostedDate that does not match this pattern throws, and the outer catch
					// ends the loop at that element.
					Date tdate = formatter.parse(jObj.getString("PostedDate"));
					
	
					//DOWNLOAD INFO: Url and filename
					if (!jObj.isNull("Url")){
						sUrl  = jObj.getString("Url");
						// The file name is the text after the last slash, so "a/b/clip.mp4" gives
						// "clip.mp4"; a URL with no slash gives the whole string.
						sFileName  = sUrl.substring(sUrl.lastIndexOf('/') + 1, sUrl.length());
					}
					
					if (!jObj.isNull("Thumbnail")){
						sThumb = jObj.getString("Thumbnail");
					}
					
					if (!jObj.isNull("Description")){
						sdesc = jObj.getString("Description");
					}
					
					// Ids already in the database are skipped, so a repeated fetch does not
					// duplicate rows. New rows are stored with "0" and the zero fz.
					if (!db.CheckConnectDVDIfSynched(jObj.getString("Id"))){
											
						db.addConnectDVD(new ConnectDVD(jObj.getString("Id") , jObj.getString("Title") , tdate , sUrl , sThumb ,  jObj.getString("ServerId") , "0", sFileName, fz, sdesc));
					}
					
					ret = "1";
					

				}
					
			}catch(Exception e){
			 	e.printStackTrace();
			}
			
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// If the fragment is no longer attached, nothing touches its views.
			if (getActivity() == null) return;
			if(result.equals("1")){
				// Set once videos came, so later visits read from the database instead of
				// fetching; after a failure the next visit fetches again.
				MainActivity.isDownloaded = true;
				
				//if cancelled
				if ( isCancelled() ) return;
				
				// Reloads the list from the database, which now includes the inserted rows.
				getVideosFromDb();
			}else{
				Toast.makeText(getActivity(), "Connection failed" , Toast.LENGTH_LONG).show();			
				// Even after a failed fetch, the rows already stored are shown.
				getVideosFromDb();
			}
		}
		
	}
	
	
	
}
