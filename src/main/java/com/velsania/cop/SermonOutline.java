/*
 * Shows a list of sermons that it syncs from a server into a local SQLite store and then draws
 * from that store. Startup and the refresh button choose between reading the store directly and
 * starting downloadData for the current month. When a download finishes, getContents rebuilds the
 * static arrIds and arrInfo lists, which OutlineAdapter draws. A final row titled "Load Previous
 * Sermon" asks for an earlier month, tracked across clicks in MainActivity.iMonth. After a
 * successful download, CriticalLimit trims the store once it passes 200 rows, while
 * downloadHeaderImgs stores header image URLs and starts a timer that posts random images to
 * viewImg.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.ImageFile;
import com.velsania.cop.models.Sermon;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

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

public class SermonOutline extends Fragment {
	static ListView lstResults;
	View view;
	ProgressBar progStat;
	TextView txtNoContents;
	/**
	 * The one sermon download in flight; being static, it is shared by every instance of this
	 * fragment, so a new view can cancel a task started by an earlier one.
	 */
	static downloadData dd;
	/**
	 * Sermon ids in the same order as the rows of arrInfo, so a clicked position maps to its id;
	 * arrInfo also ends with a "Load Previous Sermon" row that has no id here.
	 */
	static ArrayList<String> arrIds;
 	static ArrayList<Item> arrInfo;
 	static String titleInfo;
 	int iCtr=0;
    NetworkState ns;
    ImageView viewImg;
    Timer mytimer;
    final Handler tHandler = new Handler();
    List<ImageFile> imgsLst;
    MySQLiteHelper db;
    Sermon Sm;
    int m;
    /**
     * Stays 0 until getContents first fills the list; after that, each rebuild scrolls near the
     * end of the list.
     */
    int counter;
    Context con;
    int more=0;
    boolean bRequestFinished;
    
    /**
     * After a successful download, a store holding more than CriticalLimit sermons is cut back to
     * totalRecordtoRetain rows.
     */
    int CriticalLimit=200;
    int totalRecordtoRetain=150;
	/**
	 * Builds the view and action bar and wires refresh and row clicks, then picks the data source:
	 * with no network, or when MainActivity.isViewCreated is set, it reads the store; otherwise it
	 * downloads the current month, or shows the store first when it already holds sermons.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		counter=0;
		view = inflater.inflate(R.layout.sermonoutline_fragment_1,
				container, false);
		db=new MySQLiteHelper(getActivity());
		con=getActivity();
		
		ImageView imgSermonHeader=(ImageView)view.findViewById(R.id.imgSermonHeader);
		if(MainTabFragmentActivity.orientainIndicator==1){
			imgSermonHeader.setVisibility(ImageView.GONE);
		}
		else{
			imgSermonHeader.setVisibility(ImageView.VISIBLE);
		}
		bRequestFinished=false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<Item>();
		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View mAb = mInflater.inflate(R.layout.my_action_bar_rsi, null);
		TextView tvTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		tvTitle.setText("Sermon Outline");
		ab.setCustomView(mAb);
		// Setting only DISPLAY_SHOW_CUSTOM turns off the standard title and home-as-up, so only
		// the inflated custom view is shown.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		txtNoContents=(TextView)view.findViewById(R.id.txtNoContents_1);
		progStat = (ProgressBar) view.findViewById(R.id.progStatus_2);
		ns=new NetworkState(getActivity());
		progStat.setVisibility(View.VISIBLE);
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnAbout);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainTabFragmentActivity)getActivity()).viewAboutFragment();
			}
		});
		ImageButton btnS = (ImageButton) mAb.findViewById(R.id.btnServer);
		btnS.setVisibility(ImageButton.INVISIBLE);
		btnS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainTabFragmentActivity)getActivity()).viewServerLisFragment();
			}
		});
		ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		btnR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the flag makes a later onCreateView download again instead of reading
				// the store; onPostExecute sets it back after a 200 response.
				MainActivity.isViewCreated=false;
				if(!ns.checkNetworkAvailability()){
					Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection",
					       Toast.LENGTH_SHORT).show(); 
						// Offline refresh falls back to whatever sermons are already stored.
						getContents();
				}
				else{
					arrIds.clear();
					arrInfo.clear();
					lstResults = (ListView)view.findViewById(R.id.sermonList);
					lstResults.setAdapter(null);
					progStat.setVisibility(View.VISIBLE);
					lstResults.setVisibility(ListView.GONE);
					txtNoContents.setVisibility(TextView.GONE);
					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH is zero-based, so adding one gives a month numbered 1 to 12;
					// for example, MONTH 4 is sent as mon=5.
					int mon=cal.get(Calendar.MONTH);
					mon=mon+1;
					int yr=cal.get(Calendar.YEAR);									
					String url=MainTabFragmentActivity.nServerAddress+"/api/Sermon/GetSermonsListByMonth?serverId="+MainTabFragmentActivity.nSelServerId +"&mon="+String.valueOf(mon)+"&yr="+String.valueOf(yr);
					// Any earlier task is cancelled before the new one starts, so its item loop
					// returns at the next isCancelled check.
					if(dd!=null){
						if(!dd.isCancelled()){
							dd.cancel(true);
						}
						dd=new downloadData();
			        	dd.execute(url);
					}
					else{
						dd=new downloadData();
			        	dd.execute(url);				
			        }
				}
			}
			});
		ImageView view = (ImageView) this.view.findViewById(R.id.imgSermonHeader);
		lstResults = (ListView) this.view.findViewById(R.id.sermonList);
		lstResults.setVisibility(View.GONE);
		lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					titleInfo = arrInfo.get(position).getTitle();
					// The final row is recognised by its title, before arrIds is indexed, because
					// arrIds has no entry at that position.
					if(titleInfo.equalsIgnoreCase("Load Previous Sermon")){
						arrIds.clear();
						arrInfo.clear();
						Calendar cal=Calendar.getInstance();
						// Without the +1 used elsewhere, the zero-based month names the previous
						// month in the 1 to 12 numbering; for example, in May MONTH is 4, which
						// requests April of the current year.
						int mon=cal.get(Calendar.MONTH);
						int iYr=cal.get(Calendar.YEAR);
						// January gives 0, so the request moves to last year. The first such click
						// uses 0+12 = 12 and stores it in MainActivity.iMonth, and later clicks
						// step that stored value down to 11, 10 and so on.
						if(mon<=0){
							
							if(MainActivity.iMonth!=0){
								mon=MainActivity.iMonth-1;
								MainActivity.iMonth=mon;
								iYr=cal.get(Calendar.YEAR)-1;
							}
							else{
								mon=cal.get(Calendar.MONTH)+12;
								MainActivity.iMonth=mon;
								iYr=cal.get(Calendar.YEAR)-1;
							}
						}
						Toast.makeText(getActivity(), "Loading Previous Sermons..",
								Toast.LENGTH_SHORT).show();
						String url=MainTabFragmentActivity.nServerAddress+"/api/Sermon/GetSermonsListByMonth?serverId="+MainTabFragmentActivity.nSelServerId +"&mon="+String.valueOf(mon)+"&yr="+String.valueOf(iYr);
						if(dd!=null){
							dd.cancel(true);
						}
						dd=new downloadData();
			        	dd.execute(url);
						Toast.makeText(con, "Loading Previous Sermon",
					               Toast.LENGTH_SHORT).show();
					}else{
					// The chosen id is handed over through a static field before
					// viewFragmentDetails is called.
					MainTabFragmentActivity.nSelSermonId = arrIds.get(position);
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(5);
					}
				}
			catch(Exception e){
				// Any exception from a click is printed and ignored, leaving the list as it was.
				e.printStackTrace();
			}
			
			}
			});
		if(!ns.checkNetworkAvailability()){
			Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection",
			       Toast.LENGTH_SHORT).show(); 
				getContents();
		}else{
			// The flag is set true by onPostExecute after a 200 response, so the store is then
			// read instead of downloading again.
			if(MainActivity.isViewCreated){
				getContents();
			}
			else{	
				Calendar cal = Calendar.getInstance();
				int mon=cal.get(Calendar.MONTH);
				mon=mon+1;
				int yr=cal.get(Calendar.YEAR);									
				String url=MainTabFragmentActivity.nServerAddress+"/api/Sermon/GetSermonsListByMonth?serverId="+MainTabFragmentActivity.nSelServerId +"&mon="+String.valueOf(mon)+"&yr="+String.valueOf(yr);
				if(dd!=null){
					if(!dd.isCancelled()){
						dd.cancel(true);
						if(!MainActivity.isViewCreated){
						dd=new downloadData();
						dd.execute(url);
						}
					}
				}
				else{
					if(!MainActivity.isViewCreated){
						// An empty store always triggers a download. Otherwise the stored list is
						// shown at once, and a download starts as well when the month of
						// db.getSermon()'s topic date differs from the current month; for example,
						// stored month 4 against current month 5 downloads.
						if(db.getAllSermons().isEmpty() || db.getAllSermons()==null){
							dd=new downloadData();
				        	dd.execute(url);				
				        }
						else{
							arrIds.clear();
							arrInfo.clear();
							
			        		lstResults.setVisibility(View.GONE);
							progStat.setVisibility(View.VISIBLE);
							Sm=db.getSermon();
							cal.setTime(Sm.getTopicDate());
							m=cal.get(Calendar.MONTH)+1;
							if(mon!=m){
								dd=new downloadData();
					        	dd.execute(url);
							}
							getContents();
						}
		        }
			
				}
			}
		}
		return this.view;
	}




	// load the stored sermons into the list
	private void getContents(){
		// Both lists are rebuilt from scratch from every stored sermon, in the order
		// db.getAllSermons returns them.
		arrIds.clear();
		arrInfo.clear();
		String title = "";
		String contents = "";
		String dt="";

		SimpleDateFormat dispformatter = new SimpleDateFormat("E, MMM dd, yyyy",Locale.getDefault());		
		
    	List<Sermon>lsermons=db.getAllSermons();
    	for (Sermon s : lsermons) {
			arrIds.add(s.getID());	
			title = s.getTitle();
			dispformatter = new SimpleDateFormat("E, MMM dd, yyyy",Locale.getDefault());		
			dt=dispformatter.format(s.getTopicDate());
			// Rows carry an empty content string; OutlineAdapter shows the formatted date on the
			// second line instead.
			contents="";
			arrInfo.add(new Item(title,contents,dt));
    		}
		lstResults = (ListView)view.findViewById(R.id.sermonList);
		// This final row is added to arrInfo only, so its position is one past the last index of
		// arrIds.
		arrInfo.add(new Item("Load Previous Sermon","",""));
		if(arrInfo!=null){
			OutlineAdapter arrAdapter = new OutlineAdapter( getActivity().getApplicationContext(),R.layout.sermon_list, arrInfo);
			lstResults.setAdapter(arrAdapter );
			// The first fill leaves the list at the top, and later fills select the row three from
			// the end; for example, 10 sermons plus the final row give 11 rows, and position 8 is
			// selected.
			if(counter==0)
				counter=1;
			else
				lstResults.setSelection(arrInfo.size()-3);
			progStat.setVisibility(View.GONE);
			// With an empty store only the "Load Previous Sermon" row exists, so the list stays
			// hidden and the no-contents text is shown instead.
			if(lsermons.size()>0)
				lstResults.setVisibility(View.VISIBLE);
			else
				txtNoContents.setVisibility(View.VISIBLE);
			db.close();
		}
		
	}
	 /**
	  * When the store holds more than 200 sermons, this calls DeleteCritical(150) and resets
	  * MainActivity.iMonth to 0, so the next January "Load Previous Sermon" starts again at 12. It
	  * then rebinds the list to arr; as called from onPostExecute, arr is arrInfo itself, so
	  * retainAll keeps every row.
	  */
	 public void CriticalLimit(ArrayList<Item> arr){
	    	   if(db.getAllSermons().size()>CriticalLimit){// has row items more than critical limit specified
	    		  db.DeleteCritical(totalRecordtoRetain);
	    		  MainActivity.iMonth=0;
	    		  arr.retainAll(arrInfo);
	    		  OutlineAdapter arrAdapter = new OutlineAdapter( getActivity().getApplicationContext(),R.layout.sermon_list, arr);
	  		      lstResults.setAdapter(arrAdapter);	    		  	
	    		   }
	      }
    
  	/**
  	 * One list row: a title, a content string and a date already formatted for display, with no
  	 * setters.
  	 */
  	public class Item {
		String strTitle;
		String strContent;
		String strDt;
		public Item(String title,String content,String date) {
			strTitle = title;
			strContent = content;
			strDt=date;
		}
		String getTitle() {
			return strTitle;
		}
		String getContents() {
			return strContent;
		}
		String getDate() {
			return strDt;
		}
	}

	/**
	 * Draws arrInfo rows and reuses recycled row views; graypos remembers the position last drawn
	 * as the "Load Previous Sermon" row.
	 */
	private class OutlineAdapter extends ArrayAdapter<Item> {
		ImageView imgL;
		ImageView imgv; 
	    int graypos=0;
	    private ArrayList<Item> items;
		
		public OutlineAdapter(Context context, int textViewResourceId,ArrayList<Item> objects) 
		{
			super (context,textViewResourceId, objects );
			items = objects;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_sermon, parent,false);
			}
			Item item = items.get(position);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView contents = (TextView) v.findViewById(R.id.contents);
			imgv = (ImageView) v.findViewById(R.id.img);
			imgL= (ImageView) v.findViewById(R.id.imgLeft);
	        RelativeLayout relativeitem_sermon = (RelativeLayout) v.findViewById(R.id.relativeitem_sermon);
	        // A recycled view may still carry that row's styling, so every other position first
	        // restores the background, icons, gravity and padding. Since graypos starts at 0, row
	        // 0 skips this reset until the final row has been drawn once.
	        if(position!=graypos){
	        	v.setBackgroundColor(Color.WHITE);
				imgL.setVisibility(View.VISIBLE);
				imgv.setVisibility(View.VISIBLE);
				title.setGravity(Gravity.LEFT);
				title.setPadding(0, 0, 0, 0);
	        }
			if (item != null) {
				Resources res=getResources();
				title.setText(item.getTitle());
				contents.setText(item.getDate());
				Drawable drw = res.getDrawable(R.drawable.icon_sermon_outline_side);
				imgv.setImageDrawable(drw);
				Calendar cal = Calendar.getInstance();
				Sm = db.getSermon();
				cal.setTime(Sm.getTopicDate());
				m = cal.get(Calendar.MONTH) + 2;
				try {
					title.setTextColor(Color.parseColor("#000000"));
				} catch (Exception e) {
					e.printStackTrace();
				}				
				 // The final row is drawn as centred, underlined blue "Show more" text on a tinted
				 // background with both icons hidden.
				 if(item.getTitle().equals("Load Previous Sermon")){
					 	title.setGravity(Gravity.CENTER);
						title.setText(Html.fromHtml("<u>Show more</u>"));
						title.setTextColor(Color.parseColor("#0012ff"));
						v.setBackgroundColor(Color.parseColor("#cdcfe7"));
						imgL.setVisibility(View.GONE);
						imgv.setVisibility(View.GONE);
						graypos=position;
						relativeitem_sermon.setPadding(0, 0, 0, 0);
					}
					else{
						Drawable drw1 = res.getDrawable(R.drawable.icon_sermon_outline_side);
						imgv.setImageDrawable(drw1);
						title.setText(item.getTitle());	
						contents.setText(item.getDate());
					}
			}
			notifyDataSetChanged();
			return v;
		}
		
		
		}
	
	/**
	 * Fetches one month's sermons as a JSON array and writes them into the store on the background
	 * thread. It returns the HTTP status code as a string, or an empty string when the request or
	 * the array parse fails, or when the task is cancelled during the loop.
	 */
	private class downloadData extends AsyncTask<String, Void, String> {
		String ret = "";
		@Override
		protected String doInBackground(String... urls) {
			String url = urls[0];
			HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeOutConn = 3000;
            // Waiting is capped at 3 seconds to connect and 5 seconds between reads.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int socketTOut = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response;
			String responseString;
			try {
				response = httpclient.execute(httpGet);
				HttpEntity r_entity = response.getEntity();
				responseString = EntityUtils.toString(r_entity);
				JSONArray jArray = new JSONArray(responseString);
				// The status is recorded only after the body has parsed as an array. An exception
				// in the loop after this point still returns the code, with only the earlier items
				// stored.
				ret = String.valueOf(response.getStatusLine().getStatusCode());
				JSONObject jObj;
				Date tdate;
				Date ttime;
				String sPrepared = "", sContents = "";
				for (int i = 0; i < jArray.length(); i++) {
					sPrepared = "";
					sContents = "";
				    if(isCancelled()){return "";}
					jObj = jArray.getJSONObject(i);
					// TopicDate and TopicTime share one pattern with no zone, so both are read in
					// the device's default zone.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
					tdate = formatter.parse(jObj.getString("TopicDate"));
					ttime = formatter.parse(jObj.getString("TopicTime"));
					 // A null PreparedBy or Contents is stored as an empty string.
					 if(!jObj.isNull("PreparedBy"))
						sPrepared = jObj.getString("PreparedBy");
					 if(!jObj.isNull("Contents"))
						sContents = jObj.getString("Contents");
						// A new id is inserted directly. A known id first calls
						// deleteCurrentMonthSermons with a year-month key whose month is padded to
						// two digits (month index 2 becomes "03"), and then inserts the item
						// again.
						if(!db.CheckIfSermonIdExist(jObj.getString("Id"))){
							db.addSermon(new Sermon(jObj.getString("Id"),jObj.getString("Title"), tdate,
									ttime, sPrepared, jObj.getString("ServerId"), "0", sContents));
						}else{
							Calendar cal = Calendar.getInstance() ;	
							int yr =  cal.get(Calendar.YEAR);
							String mon = Integer.toString(cal.get(Calendar.MONTH)+1);
							if (mon.length()==1) mon = "0"+mon;
							String yrm =  Integer.toString(yr)+"-"+mon ;  
							db.deleteCurrentMonthSermons(yrm);
							 db.addSermon(new Sermon(jObj.getString("Id"),jObj.getString("Title"), tdate,
								 		ttime, sPrepared, jObj.getString("ServerId"), "0", sContents));
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// Only "200" rebuilds the list, marks MainActivity.isViewCreated and runs the size
			// trim. Any other result, including an empty string, still shows what is stored and
			// toasts the result.
			if (result.equals("200")) {
				if(!isCancelled()){
					getContents();
					MainActivity.isViewCreated=true;
					CriticalLimit(arrInfo);
				}
			} else {
				getContents();
				Toast.makeText (getActivity().getApplicationContext(),	"Error:" + result + "Connection Problem",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Replaces the stored header image list with the Id and ImageUrl pairs from a JSON array and
	 * returns "1" once every item is stored. The old images are deleted only after the body has
	 * parsed as an array.
	 */
	private class downloadHeaderImgs extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String success = "";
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
			HttpResponse response;
			String responseString;
			try {
				response = httpclient.execute(httpGet);
				HttpEntity r_entity = response.getEntity();
				responseString = EntityUtils.toString(r_entity);
				JSONArray jArray = new JSONArray(responseString);
				JSONObject jObj;
				db.deleteAllSermonImages();
				for (int i = 0; i < jArray.length(); i++) {
					jObj = jArray.getJSONObject(i);
					db.addSermonImages(new ImageFile(jObj.getString("Id"), jObj.getString("ImageUrl")));
				}
				success = "1";
				return success;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				// show a randomly picked header image every 10 seconds
				imgsLst = db.getAllSemonImages();
				// The task runs on the Timer's thread, immediately and then every 10000 ms;
				// updateUi hands each URL to tHandler so the image is set on that handler's
				// thread.
				mytimer = new Timer();
				mytimer.schedule(new TimerTask() {
					@Override
					public void run() {
						int min = 0;
						int max = imgsLst.size();
						// Math.random() is below 1, so rnd falls between 0 and size-1; with no
						// images rnd is 0, fails the size check, and nothing is posted.
						int rnd = (int) (Math.random() * ((max) - min));
						if (rnd < imgsLst.size()) {
							String url = imgsLst.get(rnd).getImageUrl();
							updateUi(url);
						}
						Log.d("timer", String.valueOf(rnd));
					}
				}, 0, 10000);
			} else {
				Toast.makeText (getActivity().getApplicationContext(), "Error Connection Problem",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Opens url, decodes the stream into a bitmap and sets it on viewImg; any exception is
	 * discarded and the current image stays.
	 */
	private class runImg implements Runnable {

		private String url;

		public runImg(String r) {
			url = r;
		}

		public void run() {
			try {
				InputStream in = new URL(url).openStream();
				Bitmap img = BitmapFactory.decodeStream(in);
				viewImg.setImageBitmap(img);
			} catch (Exception e) {

			}
		}
	}

	private void updateUi(String url) {
		runImg r = new runImg(url);
		tHandler.post(r);
	}
	
	/**
	 * Renders htm with Html.fromHtml and keeps only its text, so "<u>Show more</u>" yields "Show
	 * more".
	 */
	public String stripHtml(String htm) {
		return Html.fromHtml(htm).toString();
	}	
	
	
}
