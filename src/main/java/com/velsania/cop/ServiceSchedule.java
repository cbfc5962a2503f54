/*
 * Shows a list of service locations, read from the local database or downloaded first when the
 * schedule table is empty. downloadData makes two GET requests in turn: one replaces the stored
 * locations, the other adds schedule details. Its onPostExecute then rebuilds the parallel id and
 * item lists from the database and binds them to the list view. The refresh button clears the list
 * and reruns the same download. Tapping a row hands that location's id and text to
 * MainTabFragmentActivity and opens a detail fragment.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.ServSchedule;
import com.velsania.cop.models.ServScheduleDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class ServiceSchedule extends Fragment {

	View view;
	MySQLiteHelper db;
	TextView txtNoContents;
	/**
	 * Parallel to arrInfo: position i in both lists is the same location, and the click handler
	 * reads both by the clicked position.
	 */
	ArrayList<String> arrIds;
	/**
	 * Items shown by ScheduleAdapter, each holding a location name as title and an address as
	 * contents.
	 */
	ArrayList<Item> arrInfo;
	ProgressBar progStat;
	boolean bRequestFinished;
	ListView lstResults;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching; the field keeps it so the download task can find the list
		// view again.
		view = inflater.inflate(R.layout.schedule_fragment, container, false);
		
		db = new MySQLiteHelper(getActivity());
		
		txtNoContents = (TextView) view.findViewById(R.id.txtNoContents_sched);
		progStat = (ProgressBar) view.findViewById(R.id.progStatus_sched);
		bRequestFinished = false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<Item>();
		
		//change actionbar
		 ActionBar ab = getActivity().getActionBar();
		 ab.setDisplayHomeAsUpEnabled(false);
		 View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
		 TextView txt = (TextView) mAb.findViewById(R.id.txtTitle);
		 txt.setText("Service Schedules");
		 ab.setCustomView(mAb);
		 ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		 // The back button returns to the "Tab2" fragment through the hosting activity.
		 btn.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v)
	        	{
	        		((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab2");
	        	}
	        });
		 progStat.setVisibility(View.VISIBLE);
		 
		 ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		 // A refresh hides the list and shows the progress bar, clears both lists and the adapter,
		 // then starts a new download. onPostExecute makes the list visible again.
		 btnR.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v)
			 {
				 lstResults.setVisibility(View.GONE);
				 progStat.setVisibility(View.VISIBLE);
			 	 arrIds.clear();
			 	 arrInfo.clear();
			 	 // The list view is found again before the adapter is cleared, so the field points
			 	 // into this fragment's view.
			 	 lstResults = (ListView)view.findViewById(R.id.sermonList);
    			 lstResults.setAdapter(null);
				 String url = MainTabFragmentActivity.nServerAddress + "/api/Schedule";
				 downloadData dd = new downloadData();
           		 dd.execute(url);
           		 lstResults.requestFocus();
			 }
		 });
		 
		 lstResults = (ListView)view.findViewById(R.id.sermonList);
		 lstResults.setVisibility(View.GONE);
		 

		 // The clicked location's id goes to nSelSermonId, and its title and address are joined
		 // with "~", e.g. "Main Hall" and "1 Road" give "Main Hall~1 Road". Detail fragment 6 is
		 // then opened.
		 lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				MainTabFragmentActivity.nSelSermonId = arrIds.get(position);
				MainTabFragmentActivity.strServiceTitle = arrInfo.get(position).getTitle() + "~" + arrInfo.get(position).getContents(); 
            	((MainTabFragmentActivity)getActivity()).viewFragmentDetails(6);
			}		
		 });
		 
		// if there are saved records, show them
		 if(!db.getAllSchedule().isEmpty())
		 {
		    
		     progStat.setVisibility(View.GONE);
			    lstResults.setVisibility(View.VISIBLE);
		    //the Services fragment content

	        arrIds.clear();
	        // This cached path builds the lists the same way onPostExecute does, without any
	        // network call.
	        List<ServSchedule> ls = db.getAllSchedule();
	        
	        for (ServSchedule s : ls)
	        {
	            arrIds.add(s.getID());
	            arrInfo.add(new Item(s.getLocationName(), s.getAddress()));
	        }
	        
	        lstResults = (ListView)view.findViewById(R.id.sermonList);
	        
	        if (arrInfo == null) return view;
	        ScheduleAdapter arrAdapter = new ScheduleAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo);
	        lstResults.setAdapter(arrAdapter);
	        progStat.setVisibility(View.GONE);
	        if(ls.size() > 0){
	        	lstResults.setVisibility(View.VISIBLE);
	        }
	        else
	        {
					txtNoContents.setVisibility(View.VISIBLE);
					lstResults.setVisibility(View.GONE);
				}
		    
	    } 
	    else
	    {
	        // Call downloadData to fill entries
	        String url = MainTabFragmentActivity.nServerAddress + "/api/Schedule";
	        downloadData dd = new downloadData();
	        dd.execute(url);
	        lstResults.requestFocus();
	    }
     
		return view;
	}
    
	/**
	 * Pairs a location name (title) with its address (contents) for one list row.
	 */
	private class Item 
	{
		 String strTitle;
		 String strContent;
	    
	    public Item(String title, String contents)
	    {
	        strTitle = title;
	        strContent = contents;
	    }
	    
		String getTitle()
		{
			return strTitle;
		}
		
		String getContents()
		{
			return strContent;
		}
	}
	
	//class within class
	private class ScheduleAdapter  extends ArrayAdapter<Item> {

	    /**
	     * Keeps the list passed to the constructor, so getView reads the same items the base
	     * adapter counts.
	     */
	    private ArrayList<Item> items;

	    public ScheduleAdapter(Context context, int textViewResourceId, ArrayList<Item> objects) 
	    {
	        super(context, textViewResourceId, objects);
	        items = objects;
	    }

	    /**
	     * Reuses the recycled row view when one is given, otherwise inflates list_item_sched.
	     * Every row gets the same icon, then the item's title and address.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        // assign the view we are converting to a local variable
	        View v = convertView;

	        // first check to see if the view is null. if so, we have to inflate. to inflate it we basically need to get a
	        // reference to the layout inflater
	        if (v == null) {
	            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            
	            v = li.inflate(R.layout.list_item_sched, parent, false);
	        }

	        // Finally we have a cellItem. Using the view, I have access to the layout via findViewById(). I can then populate any vaiables
	        Item item = items.get(position);
	        // A null item leaves the row unchanged, so a recycled view would keep its previous
	        // text.
	        if (item != null) {

	            TextView title = (TextView) v.findViewById(R.id.title);
	            TextView contents = (TextView) v.findViewById(R.id.contents);
	            ImageView imgv = (ImageView) v.findViewById(R.id.img);
	            Drawable drw = getResources().getDrawable(R.drawable.icon_events_32);
	            imgv.setImageDrawable(drw);
	          
	            title.setText(item.getTitle());
	            contents.setText(item.getContents());

	        }

	        // the view must be returned to our activity
	        return v;

	    }

	}
	
	/**
	 * Downloads locations and schedule details from two endpoints under the same base URL, writing
	 * both to the database. The returned value is always null; onPostExecute reads only the
	 * database.
	 */
	private class downloadData extends AsyncTask<String, Void,String> 
	{
		
        @Override
        protected String doInBackground(String... urls) 
        {
        	// The base is kept twice so each endpoint is appended separately; for example,
        	// ".../api/Schedule" becomes ".../api/Schedule/GetServiceLocationsList" here and
        	// ".../api/Schedule/GetAllServiceScheduleList" below.
        	String url = urls[0];
        	String url2 = urls[0];
        	url += "/GetServiceLocationsList";
        	
        	HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

    		HttpClient httpclient = new DefaultHttpClient(httpParameters);   		
    		HttpGet httpGet = new HttpGet(url);
    		
    	// Execute HTTP Get Request
    		try 
    		{
    			HttpResponse response = httpclient.execute(httpGet);
		    	HttpEntity r_entity = response.getEntity(); 
		    	String jsonString = EntityUtils.toString(r_entity);
		    	JSONArray jArray = new JSONArray(jsonString);
		    	
		    	// Stored locations are deleted only after the response parsed as a JSON array, so
		    	// a failed request keeps the old rows.
		    	db.deleteServiceSchedules();

		    	for (int i = 0; i < jArray.length(); i++) 
		    	{
		    		JSONObject jObj = jArray.getJSONObject(i);
		    		
		            db.addServSchedule(new ServSchedule(jObj.getString("Id"), jObj.getString("LocationName"), jObj.getString("Address")
		                    , jObj.getString("ServerId")));
			    		
		    	}//end of for(int i = 0; i < jArray.length(); i++)
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    		} 
    		
    		//****************************************
    		url2 += "/GetAllServiceScheduleList";
    		// The second request uses its own client with the same 3 s connect and 5 s read
    		// timeouts, and it runs even when the first one failed.
    		HttpParams httpParameters1 = new BasicHttpParams();
            
            HttpConnectionParams.setConnectionTimeout(httpParameters1, timeoutConnection);
            
            HttpConnectionParams.setSoTimeout(httpParameters1, timeoutSocket);

    		HttpClient httpclient1 = new DefaultHttpClient(httpParameters1);   		
    		HttpGet httpGet1 = new HttpGet(url2);
    		
    	// Execute HTTP Get Request
    		try 
    		{
    			HttpResponse response = httpclient1.execute(httpGet1);
		    	HttpEntity r_entity = response.getEntity(); 
		    	String jsonString = EntityUtils.toString(r_entity);
		    	JSONArray jArray = new JSONArray(jsonString);
		    	for (int i = 0; i < jArray.length(); i++) 
		    	{
		    		JSONObject jObj = jArray.getJSONObject(i);
		    		String sRemarks = "";
		    		// A missing or null Remarks field is stored as an empty string.
		    		if(!jObj.isNull("Remarks"))
		    		{
		    			sRemarks = jObj.getString("Remarks");
		    		}
		    		
		    		// ServiceTime must start in this exact pattern. A value that cannot be parsed
		    		// throws, and the catch below ends the loop, skipping the remaining details.
		    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		    		Date tdate = formatter.parse(jObj.getString("ServiceTime"));
		    		db.addServScheduleDetails(new ServScheduleDetail(jObj.getInt("Id"), jObj.getString("ServiceScheduleId")
		    				, jObj.getInt("WeekDay"), tdate, sRemarks));
		    		
    		}//end of for(int i = 0; i< jArray.length(); i++)
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    		} 
	
        	return null;
        }//end of doInBackground
        
        @Override
        protected void onPostExecute(String result) 
        {
        	// Runs whether or not the downloads succeeded, so the list always shows what the
        	// database holds.
        	try
            {
            	progStat.setVisibility(View.GONE);
     		    lstResults.setVisibility(View.VISIBLE);
     		    //the Services fragment content

             // Both lists start empty, also when two refreshes end one after the other.
             arrIds.clear();
             arrInfo.clear();
             List<ServSchedule> ls = db.getAllSchedule();
             
             for (ServSchedule s : ls)
             {
                 arrIds.add(s.getID());
                 arrInfo.add(new Item(s.getLocationName(), s.getAddress()));
             }
             
             lstResults = (ListView)view.findViewById(R.id.sermonList);
             
             if (arrInfo == null) return;
             ScheduleAdapter arrAdapter = new ScheduleAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo);
             lstResults.setAdapter(arrAdapter);
             progStat.setVisibility(View.GONE);
             // An empty table hides the list and shows the no-contents text instead.
             if(ls.size() > 0)
             {
            	lstResults.setVisibility(View.VISIBLE);
            	txtNoContents.setVisibility(View.GONE);
             }
             else
             {
             	txtNoContents.setVisibility(View.VISIBLE);
             	lstResults.setVisibility(View.GONE);
             }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }//end of onPostExecute(String result)
        
	}//end of downloadData
	
}
