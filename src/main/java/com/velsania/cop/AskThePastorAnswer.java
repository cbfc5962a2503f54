/*
 * Lists questions and answers for the pastor from a local SQLite table, refreshing that table from
 * the server first when a network is available. onCreateView sets up the action bar and list, then
 * either starts downloadData for the current month and year or, when offline, calls getContents
 * straight away. downloadData writes each downloaded row into the database, and its onPostExecute
 * always ends in getContents. getContents rebuilds the list from every stored row. Tapping a row
 * puts its Id in MainTabFragmentActivity.sAskPastorId before switching to fragment 28.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.velsania.cop.models.PastorQA;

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

public class AskThePastorAnswer extends Fragment {
	
	View view;
	/**
	 * arrInfo and arrIds are parallel lists that getContents fills in the same order, so index i
	 * in each describes the same stored row; the item click handler depends on this.
	 */
	ArrayList<Item> arrInfo;
	ArrayList<String> arrIds;
	ProgressBar progStat;
	TextView txtNoContents;
	MySQLiteHelper db;
	boolean bRequestFinished;
	NetworkState ns;
	
	ListView lstResults;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ask_the_pastor_answer, container, false);
        
        db = new MySQLiteHelper(getActivity());
        bRequestFinished = false;
        arrIds = new ArrayList<String>();
        arrInfo = new ArrayList<Item>();
        
        ActionBar ab = getActivity().getActionBar(); 
		ab.setDisplayHomeAsUpEnabled(false);
        View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
        TextView t = (TextView)mAb.findViewById(R.id.txtTitle);       
        t.setText("Ask The Pastor");
        ab.setCustomView(mAb);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        txtNoContents = (TextView) view.findViewById(R.id.txtNoContents_5);
        progStat = (ProgressBar) view.findViewById(R.id.progStatus_5);
        ns = new NetworkState(getActivity());
        
    	// The progress bar stays visible until getContents hides it, and both the online and
    	// offline paths end in getContents.
    	progStat.setVisibility(View.VISIBLE);
    	
    	ImageButton btn = (ImageButton)mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainTabFragmentActivity) getActivity()).viewFragmentDetails(25);
			}
		});	
		lstResults = (ListView) view.findViewById(R.id.sermonList);
		
		// The list stays hidden until getContents finds at least one stored row.
		lstResults.setVisibility(View.GONE);
		
		lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					// The position indexes arrIds directly, which is valid only because
					// getContents added ids and list items in the same order.
					MainTabFragmentActivity.sAskPastorId = arrIds.get(position);					
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(28);
					
			}
		});
		
    	// When offline, no download is attempted and the list shows whatever the local table
    	// already holds.
    	if (!ns.checkNetworkAvailability())
    	{
    		Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();    		
    		getContents();
    	}
    	else
    	{
    			Calendar cal = Calendar.getInstance();         
            	// Calendar.MONTH is zero-based, so the third month reads as 2 and is sent as
            	// mon=3.
            	int mon = (cal.get(Calendar.MONTH) + 1);
            	int yr = cal.get(Calendar.YEAR);
            	String url = MainTabFragmentActivity.nServerAddress + "/api/AskThePastorAPI/GetAllQA?mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);    
        		    		
        		downloadData dd = new downloadData();
                dd.execute(url);
        		
        		lstResults.requestFocus();
    	}
        
        return view;
	}
	
	private class downloadData extends AsyncTask<String, Void, String> {
		
        @Override
        protected String doInBackground(String... params) {         
         		String url = params[0];
         		String ret = "";
         		
         		HttpParams httpParameters = new BasicHttpParams();
        	    // The client waits 3 seconds to connect and 5 seconds for data; a timeout throws
        	    // into the catch below and leaves ret empty.
        	    int timeOutConn = 3000;
        	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
                int socketTOut = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                                
                HttpGet httpGet = new HttpGet(url);
                
                HttpResponse response = null;
                 
                try{
                    	response = httpclient.execute(httpGet);                    	
                    	                    	                    	
                    	HttpEntity r_entity = response.getEntity();
                    	String jsonString = EntityUtils.toString(r_entity);
                    	
                    	// The body must be a top-level JSON array; any other body throws and is
                    	// caught below, so nothing is stored.
                    	JSONArray jArray = new JSONArray(jsonString);
                    	
                    	for(int i=0; i < jArray.length(); i++){
                    	    String ans = "";
                    	    String dtA = "";
                    		JSONObject jObj = jArray.getJSONObject(i);
                    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    		// A missing or unparseable PostedDate throws here and ends the loop,
                    		// but rows saved in earlier passes stay in the table.
                    		Date tdate = formatter.parse(jObj.getString("PostedDate"));
                    		
                    		// Null AnswerDate or Answer values stay as empty strings, so
                    		// unanswered questions are stored with "" rather than null.
                    		if (!jObj.isNull("AnswerDate") )
                    		{
                    			dtA = jObj.getString("AnswerDate");
                    		}
                    		
                    		if (!jObj.isNull("Answer") )
                    		{
                    			ans = jObj.getString("Answer");
                    		}
                    		
                    		// The row with this Id is deleted before it is inserted, so
                    		// downloading the same question again replaces it instead of
                    		// duplicating it.
                    		db.DeleteQA(jObj.getString("Id"));
							db.addPastorQA(new PastorQA(jObj.getString("Id"), jObj.getString("UserId"), jObj.getString("MemberName"), tdate, jObj.getString("Question"), ans, dtA));
							// ret becomes "1" once any row is saved and stays "1" if a later row
							// throws. An empty array leaves ret as "", which onPostExecute reports
							// as a connection problem.
							ret = "1";                				
                    		
                    	}                    	
                }
                catch(Exception exception){
                		exception.printStackTrace();                    		                      
                }
                
                return ret;
        }
        
        @Override
		protected void onPostExecute(final String result){
                	// The fragment may have been detached while the request ran; with no activity
                	// there is nothing to update.
                	if (getActivity() == null) return;
                	// Both branches refresh from the database, so rows stored earlier still appear
                	// after a failed download; the only difference is the error toast.
                	if (result.equals("1"))
                	{
                		getContents();
                	}
                	else
                	{
                		Toast.makeText(getActivity().getApplicationContext(), "Error Connection Problem", Toast.LENGTH_LONG).show();
                		getContents();
                	}                   	
        }
        
    }
	
	/**
	 * Reloads the two parallel lists from every row in the local table, which is not filtered by
	 * month, and replaces the list adapter with one over the refreshed rows.
	 */
	private void getContents()
	{
		// The lists are cleared first because this runs after each download and would otherwise
		// append duplicates.
		arrIds.clear();
		arrInfo.clear();
		String idx;
		String title;
		String sMember;
		
		List<PastorQA> lmat = db.getAllPastorQA();
		for (PastorQA s : lmat) 
		{			
				idx = s.getId();
				arrIds.add(idx);				
				 				
				// Posted dates are shown as abbreviated month name, two-digit day and four-digit
				// year in the device locale.
				SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
				String dt = dispformatter.format(s.getPostedDate());
				title = s.getQuestion();
				
				sMember = s.getMemberName();								
				
				// The second line of each item combines the member name and the formatted posted
				// date, separated by a comma.
				arrInfo.add(new Item(title, sMember + ", "  + dt, s.getId()));
		}
		
		// Initialize a new ArrayAdapter
        ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
        if (arrInfo!=null)
        {		           
            // A new adapter is built on each call, but it wraps the same arrInfo list that was
            // just refilled.
            NewsListAdapter arrAdapter = new NewsListAdapter(getActivity().getApplicationContext(), R.layout.sermon_list , arrInfo );            
            lstResults.setAdapter(arrAdapter);                                    
    		progStat.setVisibility(View.GONE);
    		
    		// Exactly one of the list or the "no contents" text is made visible here, depending on
    		// whether the table has any rows.
    		if (lmat.size() > 0)
    		{
    			lstResults.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			txtNoContents.setVisibility(View.VISIBLE);
    		}		
        }
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tab_events, menu);			
	}
	
	/**
	 * Holds one displayed row: the question as title, "member, date" as contents, and the question
	 * Id.
	 */
	private class Item {
	    String strTitle;
	    String strContent;
	    String strId;
	    public Item(String title, String contents, String id) {	
	    	strTitle = title;
	    	strContent = contents;
	    	strId = id;
	    }
	    String getTitle(){ return strTitle; }
	    String getContents() { return strContent; }
	    String getId() { return strId; }
	}

	private class NewsListAdapter extends ArrayAdapter<Item> {

	    private ArrayList<Item> items;

	    /**
	     * The adapter keeps its own reference to the passed list, and getView reads rows through
	     * that reference.
	     */
	    public NewsListAdapter(Context context, int textViewResourceId, ArrayList<Item> objects) {
	        super(context, textViewResourceId, objects);
	        this.items = objects;
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        View v = convertView;

	        // Recycled row views are reused, and a new row layout is inflated only when none is
	        // offered.
	        if (v == null) {
	            LayoutInflater vi;
	            vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.list_item_question, parent, false);

	        }

	        Item item = items.get(position);
	        if (item != null) {
	            TextView title = (TextView) v.findViewById(R.id.title);
	            TextView contents = (TextView) v.findViewById(R.id.contents);
	            ImageView imgv = (ImageView) v.findViewById(R.id.img);

	            Drawable drw = getResources().getDrawable(R.drawable.icon_microphone);

	            imgv.setImageDrawable(drw);
	            title.setText(item.getTitle());
	            contents.setText(item.getContents());
	            
	            // Rows alternate colours, so position 0 is white, 1 is light grey, 2 is white and
	            // so on. Both colours are set explicitly because a recycled view keeps whatever
	            // colour it had before.
	            if (position%2 == 1) {
	                v.setBackgroundColor(Color.parseColor("#f2f2f2"));
	             }
	             else {
	                 v.setBackgroundColor(Color.WHITE);
	             }

	        }

	        return v;

	    }

	  }
}
