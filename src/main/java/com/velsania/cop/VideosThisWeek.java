/*
 * Shows this month's videos in a list backed by the SQLite database. Videos come from the server's
 * GetVideosListByMonth endpoint for the current month and year; downloadData stores new ones in
 * the database and then getVideosFromDb rebuilds the list from the database, so the list is always
 * drawn from stored rows. On creation, with no network or with videos already stored, the database
 * is shown directly, and only an empty database triggers a download; Refresh always downloads when
 * online. Rows posted in the current week of the current month get a highlighted background, and
 * tapping a row streams the video in VideoPlayer.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.Video;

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

public class VideosThisWeek extends Fragment {

	View view;
	ListView lstResults;	
	ArrayList<String> arrIds;
	ArrayList<Item> arrInfo;	
	Spinner spinnerV;
	MySQLiteHelper db;
	String vidFilename;
	ProgressBar progStat;
	boolean bRequestFinished;	
	NetworkState ns;
	TextView txtNoVidz;
	/**
	 * Static so the back button can cancel the download started by Refresh; the task started in
	 * onCreateView is a local variable and is not stored here.
	 */
	public static downloadData dd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_videos, container, false);
		db = new MySQLiteHelper(getActivity());
		bRequestFinished = false;
		
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<Item>();
		ns = new NetworkState(getActivity());
		
		ActionBar  ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
		TextView txtT = (TextView) mAb.findViewById(R.id.txtTitle);
		txtT.setText("This week @ COP");
		
		ab.setCustomView(mAb);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
     	
		txtNoVidz = (TextView)view.findViewById(R.id.txtNoVideos);
        progStat = (ProgressBar)view.findViewById(R.id.progStatus);
        
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity)getActivity()).viewFragmentDetails(18);
				// Cancelling makes onPostExecute skip refilling views after the user has left.
				if(dd != null)
					dd.cancel(true);
			}
		});
		
		ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		btnR.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Offline, Refresh falls back to showing what the database already holds.
				if(!ns.checkNetworkAvailability()) {
					Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
					getVideosFromDb();
				} else {
										
					// The lists and adapter are cleared before the download so old rows are not
					// shown while it runs.
					arrIds.clear();
					arrInfo.clear();
					
					ListView lstResults = (ListView)view.findViewById(R.id.sermonList);
					lstResults.setAdapter(null);
					
					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH counts from 0, so March gives 2 and the URL carries mon=3.
					int mon = cal.get(Calendar.MONTH) + 1;
					int yr = cal.get(Calendar.YEAR);
					String url = MainTabFragmentActivity.nServerAddress + "/api/VideoList/GetVideosListByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
					dd = new downloadData();
					dd.execute(url);
					lstResults.requestFocus();
					// The spinner is shown and the list and empty message hidden until
					// getVideosFromDb sets them again from onPostExecute.
					progStat.setVisibility(View.VISIBLE);
                    
					lstResults.setVisibility(View.GONE);
					txtNoVidz.setVisibility(View.GONE);
				}
				
			}
		});
		
		lstResults = (ListView)view.findViewById(R.id.sermonList);
		lstResults.setVisibility(View.GONE);
		
		if(!ns.checkNetworkAvailability()) {
			Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
			getVideosFromDb();
		} else {
										
			Calendar cal = Calendar.getInstance();
			int mon = cal.get(Calendar.MONTH) + 1;
			int yr = cal.get(Calendar.YEAR);
			String url = MainTabFragmentActivity.nServerAddress + "/api/VideoList/GetVideosListByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
			// Stored videos take priority; the server is queried on creation only when the
			// database has none, so newer videos need Refresh.
			if(!db.getAllVideos().isEmpty() && db.getAllVideos() != null) {
				getVideosFromDb();
			} else {
				downloadData dd = new downloadData();
				dd.execute(url);
			}
			
		}
		
		return view;

	}
		 
	/**
	 * Rebuilds arrIds and arrInfo from all stored videos, installs a new VideoAdapter, hides the
	 * spinner and shows either the list or the no-videos text. Any exception is printed and
	 * swallowed, leaving the views as they were.
	 */
	private void getVideosFromDb() {
		try{
			arrIds.clear();
			arrInfo.clear();
			List<Video> lvids = db.getAllVideos();
			for(Video s : lvids) { 
				arrIds.add(s.getID());
				SimpleDateFormat dispformatter = new SimpleDateFormat("E, MMM dd, yyyy",Locale.getDefault());
				String dt = dispformatter.format(s.getPostedDate());
				arrInfo.add(new Item(s.getTitle(), dt, s.getUrl(), s.getThumbnail(), s.getDescription(), s.getPostedDate()));
			}
			
			lstResults = (ListView)view.findViewById(R.id.sermonList);
			if(arrInfo == null)	
				return;
			// arrInfo is handed to the adapter directly, so later clears of arrInfo also empty the
			// adapter's items.
			VideoAdapter arrAdapter = new VideoAdapter(getActivity().getApplicationContext(),R.layout.sermon_list, arrInfo);
			lstResults.setAdapter(arrAdapter);
			progStat.setVisibility(View.GONE);
			if(lvids.size() > 0)
				lstResults.setVisibility(View.VISIBLE);
			else
				txtNoVidz.setVisibility(View.VISIBLE);
			db.close();						
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches one month's video list as a JSON array and inserts each video whose Id is not stored
	 * yet; existing ids are neither duplicated nor updated. The task returns null every time, and
	 * onPostExecute ignores the result.
	 */
	private class downloadData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) { 
			String url = args[0];
			
			HttpParams httpParameters = new BasicHttpParams();
			// Connection timeout of 3000 ms and read timeout of 5000 ms, so a slow server fails
			// within seconds instead of hanging.
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			// Execute HTTP GET request
			try {
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity r_entity = response.getEntity();
				
				String jsonString = EntityUtils.toString(r_entity);
				JSONArray jArray = new JSONArray(jsonString);
				
				for(int i = 0 ;i < jArray.length(); i++) {
					String sUrl = "";
					String sThumb = "";
					String sdesc = "";
					JSONObject jObj = jArray.getJSONObject(i);
					SimpleDateFormat formatter = new  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
					// PostedDate must match "yyyy-MM-dd'T'HH:mm:ss"; a parse error jumps to the
					// catch, so later items are skipped while earlier inserts stay.
					Date tdate = formatter.parse(jObj.getString("PostedDate"));
					// Url, Thumbnail and Description may be null in the JSON and then stay empty
					// strings.
					if(!jObj.isNull("Url"))
					sUrl = jObj.getString("Url");
					
					if(!jObj.isNull("Thumbnail"))
					sThumb = jObj.getString("Thumbnail");
					
					if(!jObj.isNull("Description"))
					sdesc = jObj.getString("Description");
					
					if(!db.CheckIfVideoIdExist(jObj.getString("Id"))) {
						db.addVideo(new Video(jObj.getString("Id"), jObj.getString("Title"), tdate, sUrl, sThumb, jObj.getString("ServerId"), sdesc));
					}				
				} 
			} catch(Exception e) { 
				e.printStackTrace(); 
			} 
					
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {			
			try {				
				// A task cancelled by the back button does not touch the views.
				if (!isCancelled()) {
					getVideosFromDb();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}	
	
	/**
	 * content holds the formatted display date, while td keeps the raw Date used for the week
	 * comparison.
	 */
	private class Item{ 
		public Item(String title, String content, String videoUrl, String thumb, String desc, Date td) { 
			strTitle = title; strContent = content; strVideoUrl = videoUrl; strThumb = thumb; strDesc = desc; tsd = td;
		} 
		
		String getTitle() { 
			return strTitle; 
		}
		
		String getContents() {
			return strContent;
		}
		
		String getVideoUrl() {
			return strVideoUrl;
		}
		
		String getThumbUrl() {
			return strThumb;
		}
		
		String getdesc() {
			return strDesc;
		}
		
		Date getDate() {
			return tsd;
		}
		
		String strTitle;
		String strContent;
		String strVideoUrl;
		String strThumb;
		String strDesc;
		Date tsd;
	}
	
		/**
		 * Row views are recycled when given, but the child views are looked up again on each bind.
		 */
		private class VideoAdapter extends ArrayAdapter<Item> {  
			private ArrayList <Item> items;
			private ImageLoader imageLoader; 
				
			public VideoAdapter(Context context, int textViewResourceId, ArrayList<Item> objects) {
				super(context, textViewResourceId, objects);
				items = objects;
				imageLoader = new ImageLoader(context);
			}
		 
			@Override 
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;  
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)VideosThisWeek.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					v = vi.inflate(R.layout.list_item_videos, parent, false);
				} 
				final Item item = items.get(position);
				if (item != null) {
					TextView title = (TextView)v.findViewById(R.id.title);
					TextView contents = (TextView)v.findViewById(R.id.contents);
					TextView desc = (TextView)v.findViewById(R.id.txtDesc);
					ImageView imgv = (ImageView)v.findViewById(R.id.thumbpic);						
						
					title.setText(item.getTitle());
					contents.setText(item.getContents());
					desc.setText(item.getdesc());
					// A row is highlighted when its week number equals today's WEEK_OF_MONTH;
					// dates in other months map to 0 and so get the gray border unless today's
					// week number is also 0.
					int ts = Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);
					int weekN = thisweek(item.getDate()); 
					
					if(!(ts == weekN)) {
						v.setBackgroundResource(R.drawable.bordergray);						
					} else {
						v.setBackgroundResource(R.drawable.listitem_states);
					}
					String thumb = item.getThumbUrl();
					// Same file-name extraction as the video URL below: the text after the last
					// slash, or the whole string when there is none.
					String sFileName = thumb.substring(thumb.lastIndexOf('/')+1, thumb.length());
					if(!MainTabFragmentActivity.isInternetServer)
					{
						thumb = MainTabFragmentActivity.nServerAddress + "/Mediafiles/Video/Thumbnails/" + sFileName;
					}
					imageLoader.DisplayImage(thumb, imgv);
					
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) { 
							// Playback streams from a URL, so it is refused when the network check
							// fails.
							if(!ns.checkNetworkAvailability()) {
								Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
							} else {
								String vidUrl = item.getVideoUrl();
								String sFileName = vidUrl.substring(vidUrl.lastIndexOf('/')+1, vidUrl.length());
								if(!MainTabFragmentActivity.isInternetServer)
								{
									// A local server serves the video under its own address.
									vidUrl = MainTabFragmentActivity.nServerAddress + "/Mediafiles/VideoThisWeek/" + sFileName;
								}
								
								// The chosen URL is also stored in a static field on
								// MainTabFragmentActivity, besides the "id" extra passed to the
								// player.
								MainTabFragmentActivity.nSelSermonId = vidUrl;
								Intent videopAct = new Intent(getActivity(), VideoPlayer.class);
								videopAct.putExtra("id", vidUrl);
								startActivity(videopAct);
							}
						}
					}); 
				} 		
				return v; 
			} 
		}
		
		 /**
		  * Returns the week of the month when the date falls in the current month, and otherwise
		  * 0, which is no week. For example, in April a March date returns 0.
		  */
		 public int thisweek(Date td)
		 {
			 Calendar cal = Calendar.getInstance();
			 // Both months get the same +1, so it has no effect on the equality test.
			 int mon1st = cal.get(Calendar.MONTH) + 1;
			 cal.setTime(td);
			 
			 int ts = cal.get(Calendar.MONTH) + 1;
			 if (mon1st == ts)
			 {
				 ts = cal.get(Calendar.WEEK_OF_MONTH);
			 }
			 else
			 {
				 ts = 0;
			 }
										 
			 return ts;		 
		 }
}
