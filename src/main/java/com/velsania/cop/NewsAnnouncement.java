/*
 * Fetches the current month's news and announcements from the selected server as a JSON array,
 * stores each entry whose Id is not yet in the local SQLite helper, then rebuilds the list from
 * the database. onCreateView downloads only when the local table is empty and otherwise reads
 * straight from the database. The refresh button clears the lists and downloads again. With no
 * network, both paths fall back to the stored rows. The download's onPostExecute and the direct
 * path both end in getContents, which fills arrIds and arrInfo in the same order so that a tapped
 * position maps to a matching id and title. Tapping a row puts its title in the static titleInfo
 * and its id in the activity, then switches to the detail view.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.NewsAnn;

import java.io.FileOutputStream;
import java.io.OutputStream;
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

public class NewsAnnouncement extends Fragment{
	/**
	 * Runs the HTTP GET on a background thread and writes new rows to db. It returns null in every
	 * case, so onPostExecute ignores the result and redisplays whatever the database now holds,
	 * even after a failed request.
	 */
	private class downloadData extends AsyncTask<String, Void, String> {
	protected String doInBackground(String...urls) {
	    String url = urls[0];
	    // A connection attempt gives up after 3000 ms and a stalled read after 5000 ms. Either
	    // timeout throws into the catch below, which only logs it.
	    HttpParams httpParameters = new BasicHttpParams(); 
        int timeOutConn = 3000;     
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn); 
        int socketTOut = 5000;     
        HttpConnectionParams.setSoTimeout(httpParameters, socketTOut); 
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpGet httpGet = new HttpGet(url);
        try{
 	       // Execute the request
 	       HttpResponse response = httpclient.execute(httpGet);
 	       HttpEntity r_entity = response.getEntity();
 	       String jsonString = EntityUtils.toString(r_entity);
 	       // The body must be a top-level JSON array of news objects. Anything else throws before
 	       // any row is stored.
 	       JSONArray jArray = new JSONArray(jsonString);
 	       
 	       for(int i=0; i<jArray.length(); i++){
 	    	   String sPostedBy = "";
 	    	   String sContents = "";
 	    	   JSONObject jObj = jArray.getJSONObject(i);  
 		       // DatePosted is parsed as local time with no zone, in the form year-month-day, a
 		       // literal T, then hours:minutes:seconds. A value in another form throws and ends
 		       // the loop, and rows already added stay in the database.
 		       SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
 		       Date tdate = formatter.parse(jObj.getString("DatePosted"));
 		       // isNull is checked first so that a JSON null leaves the empty-string default for
 		       // PostedBy and NewsContent.
 		       if (!jObj.isNull("PostedBy")){
 		    	  sPostedBy = jObj.getString("PostedBy");
 		       }
 		       if (!jObj.isNull("NewsContent")){
 		    	 sContents = jObj.getString("NewsContent");
 		       }
 		       // Skipping ids that are already stored keeps repeated downloads from inserting
 		       // duplicates. Rows that already exist are not updated with newer server values.
 		       if (!db.CheckIfNewsIdExist(jObj.getString("Id"))){
	 		       db.addNewsAnn(new NewsAnn(jObj.getString("Id"), jObj.getString("Title"), sContents, tdate, sPostedBy, jObj.getInt("NewsType"), jObj.getString("ServerId")));
 		       }
 	       }     
        }catch(Exception e){
     	   e.printStackTrace();
        }
        return null;
	}

	/**
	 * Runs on the UI thread after doInBackground, so getContents may touch the views from here.
	 */
	protected void onPostExecute(String result) {
		getContents();
	}

}

	/**
	 * One display row built by getContents. It holds the already formatted date text, the day of
	 * month used to pick the icon, the short month name and the raw Date used for comparing
	 * against now.
	 */
	private class Item
	{
		String strTitle;
		String strContent;
		String strDate;
		String strBy;
		Date datePost;
		int mDay;
		String strmon;
		
		public Item(String title, String content, String date, String postedBy, int day, String mo, Date post)
		{
			strTitle = title; strContent = content; strDate = date; strBy = postedBy; mDay = day; strmon = mo; datePost = post;
		}
		
		String getTitle(){ return strTitle;}
		String getContents() { return strContent;}
		String getDate(){ return strDate;}
		String getPostedBy(){ return strBy;}
		int getDay(){ return mDay;}
		String getMoName(){ return strmon;}
		Date datePost(){ return datePost; }
	}
	
	/**
	 * Holds the same list object it is given, which is arrInfo. getView therefore reads positions
	 * from the list that the click listener indexes.
	 */
	private class NewsListAdapter extends ArrayAdapter<Item>
	{
		private ArrayList<Item> items;
		
		public NewsListAdapter(Context context, int textViewResourceId,
				ArrayList<Item> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
            // Rows are recycled. A view is inflated only when the ListView has none to reuse, and
            // every field below is set again so no stale text remains.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_events, parent, false);
            }
			Item item = items.get(position);
            if (item != null) {
                TextView title = (TextView) v.findViewById(R.id.title);	
                TextView contents = (TextView) v.findViewById(R.id.contents);
                TextView dt = (TextView) v.findViewById(R.id.txtDatep);
                TextView postedby = (TextView) v.findViewById(R.id.txtPosted);
                TextView tmo = (TextView) v.findViewById(R.id.txtMo);
                ImageView imgv = (ImageView) v.findViewById(R.id.img);
                Resources res = getResources();
                // This generic icon stays in place when the day falls outside 1 to 31.
                Drawable drw = res.getDrawable(R.drawable.icon_upcoming_events);
                
                // Picks the calendar icon for the day of month; for example, a post on day 7 shows
                // icon_cal_day_7.
                switch (item.getDay()){
                	case 1:
                		drw = res.getDrawable(R.drawable.icon_cal_day_1);
                		break;
                	case 2:
                		drw = res.getDrawable(R.drawable.icon_cal_day_2);
                		break;
                	case 3:
                		drw = res.getDrawable(R.drawable.icon_cal_day_3);
                		break;
                	case 4:
                		drw = res.getDrawable(R.drawable.icon_cal_day_4);
                		break;
                	case 5:
                		drw = res.getDrawable(R.drawable.icon_cal_day_5);
                		break;
                	case 6:
                		drw = res.getDrawable(R.drawable.icon_cal_day_6);
                		break;
                	case 7:
                		drw = res.getDrawable(R.drawable.icon_cal_day_7);
                		break;
                	case 8:
                		drw = res.getDrawable(R.drawable.icon_cal_day_8);
                		break;
                	case 9:
                		drw = res.getDrawable(R.drawable.icon_cal_day_9);
                		break;
                	case 10:
                		drw = res.getDrawable(R.drawable.icon_cal_day_10);
                		break;
                	case 11:
                		drw = res.getDrawable(R.drawable.icon_cal_day_11);
                		break;
                	case 12:
                		drw = res.getDrawable(R.drawable.icon_cal_day_12);
                		break;
                	case 13:
                		drw = res.getDrawable(R.drawable.icon_cal_day_13);
                		break;
                	case 14:
                		drw = res.getDrawable(R.drawable.icon_cal_day_14);
                		break;
                	case 15:
                		drw = res.getDrawable(R.drawable.icon_cal_day_15);
                		break;
                	case 16:
                		drw = res.getDrawable(R.drawable.icon_cal_day_16);
                		break;
                	case 17:
                		drw = res.getDrawable(R.drawable.icon_cal_day_17);
                		break;
                	case 18:
                		drw = res.getDrawable(R.drawable.icon_cal_day_18);
                		break;
                	case 19:
                		drw = res.getDrawable(R.drawable.icon_cal_day_19);
                		break;
                	case 20:
                		drw = res.getDrawable(R.drawable.icon_cal_day_20);
                		break;
                	case 21:
                		drw = res.getDrawable(R.drawable.icon_cal_day_21);
                		break;
                	case 22:
                		drw = res.getDrawable(R.drawable.icon_cal_day_22);
                		break;
                	case 23:
                		drw = res.getDrawable(R.drawable.icon_cal_day_23);
                		break;
                	case 24:
                		drw = res.getDrawable(R.drawable.icon_cal_day_24);
                		break;
                	case 25:
                		drw = res.getDrawable(R.drawable.icon_cal_day_25);
                		break;
                	case 26:
                		drw = res.getDrawable(R.drawable.icon_cal_day_26);
                		break;
                	case 27:
                		drw = res.getDrawable(R.drawable.icon_cal_day_27);
                		break;
                	case 28:
                		drw = res.getDrawable(R.drawable.icon_cal_day_28);
                		break;
                	case 29:
                		drw = res.getDrawable(R.drawable.icon_cal_day_29);
                		break;
                	case 30:
                		drw = res.getDrawable(R.drawable.icon_cal_day_30);
                		break;
                	case 31:
                		drw = res.getDrawable(R.drawable.icon_cal_day_31);
                		break;
                }
                
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy",Locale.getDefault());
                Calendar cals = Calendar.getInstance();
                Date curr = cals.getTime();
                long curTime = curr.getTime();
                long tTime = item.datePost().getTime();
                // Posts earlier than this moment get the gray border and later ones get the
                // selectable background. Because datePost includes a time, a post from earlier
                // today counts as older than now. The next check therefore restores the normal
                // background whenever the formatted date equals today's.
                if( tTime < curTime){
                	v.setBackgroundResource(R.drawable.bordergray);
                }else{
                	v.setBackgroundResource(R.drawable.listitem_states);
                }
                if (item.getDate().equals(formatter.format(curr))){
                	v.setBackgroundResource(R.drawable.listitem_states);
                }
                imgv.setImageDrawable(drw);
                dt.setText(item.getDate());
                title.setText(item.getTitle());
                contents.setText(item.getContents());
                postedby.setText(item.getPostedBy());
                tmo.setText(item.getMoName());
            }
            return v;
		}
		
	}
	
	
	View view;
	/**
	 * getContents fills arrInfo and arrIds together, so index i in one matches index i in the
	 * other.
	 */
	ArrayList<Item> arrInfo;
	ArrayList<String> arrIds;
	MySQLiteHelper db;
	NetworkState ns;
	ProgressBar progStat;
	TextView txtNoContents;
	/**
	 * Static so the detail fragment can read the tapped title for its action bar. It is set just
	 * before the switch to the detail view.
	 */
	public static String titleInfo;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_upcomingevent, container, false);
        db = new MySQLiteHelper(getActivity());
        arrIds = new ArrayList<String>();
        arrInfo = new ArrayList<Item>();
        
        ActionBar ab = getActivity().getActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
          
        // Custom action bar view with a title, a back button and a refresh button. It replaces the
        // standard bar through DISPLAY_SHOW_CUSTOM.
        final View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
        TextView title = (TextView) mAb.findViewById(R.id.txtTitle);
        title.setText("Upcoming Events");
        ab.setCustomView(mAb);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        txtNoContents = (TextView) view.findViewById(R.id.txtNoContents_3);
        progStat = (ProgressBar) view.findViewById(R.id.progStatus_3);
        ns = new NetworkState(getActivity());
        // The spinner stays visible until getContents hides it.
        progStat.setVisibility(View.VISIBLE);
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
        btn.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab2");
			}
        });
        ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
        btnR.setOnClickListener(new View.OnClickListener(){
          @Override
  		  public void onClick(View v) {
        	 // Offline, refresh only redisplays the stored rows.
        	 if(ns.checkNetworkAvailability() == false){
	        	  Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
	        	  getContents();
          	 }else{
	        	  // Clears the lists and detaches the adapter before downloading, so nothing stale
	        	  // shows while the task runs.
	        	  arrIds.clear();
	        	  arrInfo.clear();
	        	  ListView lstResults = (ListView)view.findViewById(R.id.sermonList);
	        	  lstResults.setAdapter(null);
	        	  progStat.setVisibility(View.VISIBLE);
	        	  lstResults.setVisibility(View.GONE);
	        	  txtNoContents.setVisibility(View.GONE);
	        	  Calendar cal = Calendar.getInstance();
	        	  // Calendar.MONTH is zero-based, so January is sent as mon=1.
	        	  int mon = cal.get(Calendar.MONTH) + 1;
	        	  int yr = cal.get(Calendar.YEAR);
	        	  // Requests only the current month and year, for the server address and server id
	        	  // held as statics in the activity.
	        	  final String url = MainTabFragmentActivity.nServerAddress + "/api/NewsAnn/GetNewsAndAnnouncementByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
	        	  downloadData dd = new downloadData();
	              dd.execute(url);
	        	  lstResults.requestFocus();
         	  }
          }
        });
       
        ListView lstResults = (ListView)view.findViewById(R.id.sermonList);
        // Stays hidden until getContents finds at least one row.
        lstResults.setVisibility(View.GONE);
        lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, View view,
        	    int position, long id) {
        		  // The position indexes arrInfo and arrIds directly. This works because the
        		  // adapter shows arrInfo in order.
        		  titleInfo = arrInfo.get(position).getTitle();
        		  MainTabFragmentActivity.nSelSermonId = arrIds.get(position);
        		  ((MainTabFragmentActivity)getActivity()).viewFragmentDetails(7);
        	  }
        	});
        
        if(ns.checkNetworkAvailability() == false){
       	 Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
			getContents();
       }else{
    	  Calendar cal = Calendar.getInstance();
    	  int mon =  cal.get(Calendar.MONTH) + 1;
    	  int yr = cal.get(Calendar.YEAR);
		  final String url = MainTabFragmentActivity.nServerAddress + "/api/NewsAnn/GetNewsAndAnnouncementByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
		  
		  // The server is queried only when the table has no rows. Otherwise the stored rows are
		  // shown, and newer items arrive only through the refresh button.
		  if( db.getAllNewsAnn().isEmpty() || db.getAllNewsAnn() == null){
			    downloadData dd = new downloadData();
	            dd.execute(url);
			}else{
			   getContents();	
			}
	      lstResults.requestFocus();
      }
	  
    return view;
     
    }

	/**
	 * Rebuilds arrIds and arrInfo from every stored row, attaches a new adapter, hides the
	 * progress bar, and then shows either the list or the empty message. Any exception is only
	 * logged, which can leave the progress bar visible.
	 */
	private void getContents()
	{
		try{
			  arrIds.clear();
			  arrInfo.clear();
			  List<NewsAnn> lnews = db.getAllNewsAnn();
			  Calendar cal = Calendar.getInstance();
			  for(NewsAnn s: lnews) {	  
	     	     arrIds.add(s.getID());
	     	     // The full display date and the separate short month name come from the same
	     	     // Date, formatted in the device locale.
	     	     SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
	     	     String dt = dispformatter.format(s.getDatePosted());
	     	     SimpleDateFormat dispformatter1 = new SimpleDateFormat("MMM", Locale.getDefault());
	     	     String monName = dispformatter1.format(s.getDatePosted());
	     	     int day; 
	     	     // If setTime throws, cal keeps the previous row's time, or the current time for
	     	     // the first row, and day is taken from that.
	     	     try{	     	    
	     	    	cal.setTime(s.getDatePosted());
	     	     }catch(Exception e){}
	     	     day = cal.get(Calendar.DAY_OF_MONTH);
	     	     // The list row always shows empty content text; only title, date and author come
	     	     // from the stored row.
	     	     String content = "";
	     	     arrInfo.add(new Item(s.getTitle(), content, dt, s.getPostedBy(), day, monName, s.getDatePosted()));
			  }
			  ListView lstResults = (ListView)view.findViewById(R.id.sermonList);
			  if( arrInfo == null){
				  return;
			  }
			  NewsListAdapter arrAdapter = new NewsListAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo);
			  lstResults.setAdapter(arrAdapter);
			  progStat.setVisibility(View.GONE);
			  // lnews.size() equals the size of arrInfo, since the loop adds one Item per row.
			  if( lnews.size() > 0){
				  lstResults.setVisibility(View.VISIBLE);
			  }else{
				  txtNoContents.setVisibility(View.VISIBLE);
			  }
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	}
	/**
	 * Decodes base64 image text into a Bitmap and compresses it as PNG into a FileOutputStream
	 * opened on the path given by img. PNG is lossless, so the quality value 80 has no effect. Any
	 * failure is swallowed, and the bmp argument is then returned as passed in.
	 */
	public Bitmap decode64(String img, Bitmap bmp){
		
        OutputStream outStream = null;
        try{
			// Decode the base64 string to a byte array
			byte[] imageBytes = Base64.decode(img.getBytes(), Base64.DEFAULT);
		    outStream = new FileOutputStream(img);
		    bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		    bmp.compress(Bitmap.CompressFormat.PNG, 80, outStream);
        }catch(Exception ex){}
		return bmp;
	}
	/**
	 * Returns the visible text of an HTML fragment, with tags removed and entities converted by
	 * Html.fromHtml.
	 */
	@SuppressWarnings("deprecation")
	public String stripHtml(String htm){
		return Html.fromHtml(htm).toString();
	}
}
