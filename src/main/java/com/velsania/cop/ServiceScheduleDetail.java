/*
 * Shows one service schedule. It reads the schedule record and its detail rows from the local
 * SQLite helper using the "id" argument, puts the location name and address in the header, and
 * lists each detail as weekday, formatted service time and remarks. onCreateView does everything
 * in order: it inflates the layout, swaps in a custom action bar whose back button returns to the
 * schedule list, queries the database, turns each ServScheduleDetail into an Item, and hands the
 * list to ScheduleDetailsAdapter.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.ServSchedule;
import com.velsania.cop.models.ServScheduleDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServiceScheduleDetail extends Fragment {
	View view;
	String strHeader;
	ArrayList<Item> arrDetails;
	boolean bRequestFinished;
	
	MySQLiteHelper db;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.activity_schedule_details, container, false);
		// The helper is created again on every view creation and needs the fragment attached,
		// since getActivity() is used here and below.
		db = new MySQLiteHelper(getActivity());
		strHeader = "";
		arrDetails = new ArrayList<Item>();
		
		//--action bar
		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View mAb = mInflater.inflate(R.layout.my_actionbar_noabout, null);
		
		ab.setCustomView(mAb);   
        // setDisplayOptions with a single flag replaces all current options, so the title and home
        // elements turn off and only the custom view shows.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
        // Code 3 is the same one TabFragmentEvents sends for its service-schedule row. The host
        // must be a MainTabFragmentActivity, or the cast fails.
        btn.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View arg0) {
                	// back to the service schedule list
                	((MainTabFragmentActivity) getActivity()).viewFragmentDetails(3);
                }
         });
        //----------------------------------------------------------------
        
        ServSchedule sc = db.GetServSchedule(getArguments().getString("id"));
        //update view header
        if(sc!=null){
        	((TextView) view.findViewById(R.id.sermonTitle)).setText(sc.getLocationName());
        	((TextView) view.findViewById(R.id.sermonMeta)).setText(sc.getAddress());
        }
        
        //populate service schedule with details
        List<ServScheduleDetail> ldet = db.getAllScheduleDetails(getArguments().getString("id"));
        // Both queries read the "id" string from the arguments, so the fragment needs an arguments
        // bundle with that key. A missing schedule leaves the header as laid out, and no details
        // gives an empty list.
        for (ServScheduleDetail s : ldet) {
        	// Abbreviated weekday, abbreviated month, two-digit day and four-digit year, in the
        	// device's default locale.
        	SimpleDateFormat dispformatter = new SimpleDateFormat("E, MMM dd, yyyy", Locale.getDefault());
        	String dt = dispformatter.format(s.getServiceTime());
        	// The stored weekday number becomes a name here, so a stored 1 shows as "Monday".
        	arrDetails.add(new Item(getWeekday(s.getWeekDay()), dt, s.getRemarks()));
        }
        
        ListView lstResults = (ListView) view.findViewById(R.id.listDetails);
        ScheduleDetailsAdapter arrAdapter = new ScheduleDetailsAdapter(getActivity().getApplicationContext(), R.layout.schedule_list_item, arrDetails);
        lstResults.setAdapter(arrAdapter);
        
        return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    inflater.inflate(R.menu.activity_main_container, menu);
	}
		
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()){
	    	case R.id.optionSettings:
	    		((MainTabFragmentActivity) getActivity()).viewServerLisFragment();
	    	break;	        
    	}
    	// Returns the superclass result even after the settings item was handled.
    	return super.onOptionsItemSelected(item);
    }
	
	private class Item {     
        String strDay;   
        String strTime; 
        String strContent;
         
        public Item(String day, String time, String content){
            // constructor will use parameters to init Item
        	strDay = day;
        	strTime = time;
        	strContent = content;
        }
        //getters
        String getDay(){
        	return strDay;
        }
        String getTime(){
        	return strTime;
        }
        String getContents(){
        	return strContent;
        }
    } 
	
	 /**
	  * Maps 1 through 7 to Monday through Sunday, so 5 gives "Friday". Any other value, such as 0
	  * or 8, matches no case and returns the empty string.
	  */
	 public String getWeekday(int number){
		 String day = "";
		 switch(number){
			 case 1:
				 day = "Monday";
				 break;			 
			 case 2:
				 day = "Tuesday";
				 break;
			 case 3:
				 day = "Wednesday";
				 break;
			 case 4:
				 day = "Thursday";
				 break;
			 case 5:
				 day = "Friday";
				 break;
			 case 6:
				 day = "Saturday";
				 break;
			 case 7:
				 day = "Sunday";
				 break;
		 }
	 	
	        return day;
	 }
	
	private class ScheduleDetailsAdapter extends ArrayAdapter<Item> {
		private ArrayList<Item> items;
		public ScheduleDetailsAdapter(Context context, int textViewResourceId,ArrayList<Item> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		 
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;  
                // Reuses a recycled row view and inflates a new one only when the ListView offers
                // none.
                if (v == null) {  
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
                    v = vi.inflate(R.layout.schedule_list_item, null);  
                }  
                Item item = items.get(position);  
                if (item != null) {  
                    TextView day = (TextView) v.findViewById(R.id.txtDay);
                    TextView time = (TextView) v.findViewById(R.id.txtTime);
                    TextView contents = (TextView) v.findViewById(R.id.contents); 
                    
                    day.setText(item.getDay());
                    time.setText(item.getTime());
                    contents.setText(item.getContents());
                }else{
                	// A null entry hides its row instead of filling it.
                	v.setVisibility(View.GONE);
                }
                return v;  
  
        }  
	}
}
