/*
 * Builds the Events tab, a two-row menu of upcoming events and service schedules; a tap passes a
 * screen code to the host MainTabFragmentActivity. onCreateView sets the header image's visibility
 * from orientainIndicator, installs a custom action bar with only the about button active, wires
 * the list click handler, then fills arrInfo and attaches OutlineAdapter. A row's position links
 * each click branch to the order in which Items are added.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TabFragmentEvents extends Fragment {
	View view;
	ArrayList<Item> arrInfo;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tab_fragment_events, container, false);
		
		ImageView imgSermonHeader = (ImageView) view.findViewById(R.id.imgSermonHeader);
		//set visibility of image header
		if(MainTabFragmentActivity.orientainIndicator == 1){
			imgSermonHeader.setVisibility(View.GONE);
		}else{
			imgSermonHeader.setVisibility(View.VISIBLE);
		}
		
		//--action bar
        ActionBar ab = getActivity().getActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        
          
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View mAb = mInflater.inflate(R.layout.my_action_bar_si, null);
        ((TextView) mAb.findViewById(R.id.txtTitle)).setText("Events");
        // INVISIBLE keeps the server button's space in the shared bar layout, unlike GONE, so the
        // other elements stay where they sit when the button shows.
        mAb.findViewById(R.id.btnServer).setVisibility(View.INVISIBLE);
        
        ab.setCustomView(mAb);   
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnAbout);
        btn.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View arg0) {
                	((MainTabFragmentActivity) getActivity()).viewAboutFragment();
                }
         });
        //----------------------------------------------------------------
        
        //update list
        ListView lstMenu = (ListView) view.findViewById(R.id.eventLst);
        // Position 0 sends 2 and position 1 sends 3; 3 is also the code ServiceScheduleDetail's
        // back button uses. Other positions do nothing.
        lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				//arg2 is the item position in listview
				if(arg2 == 0){//upcoming events
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(2);
				}else if(arg2 == 1){//service schedule
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(3);
				}
			}
        });
        
        arrInfo = new ArrayList<Item>();
        // Content strings are empty, and this order must match the position branches above.
        arrInfo.add(new Item("UPCOMING EVENTS","", R.drawable.icon_upcoming_events));
        arrInfo.add(new Item("SERVICE SCHEDULES","", R.drawable.icon_service_schedules));
        
       	        
        // The sermon_list id only reaches ArrayAdapter; rows are inflated from listview_item in
        // getView.
        OutlineAdapter arrAdapter = new OutlineAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo);
        lstMenu.setAdapter(arrAdapter);
        
        return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    inflater.inflate(R.menu.tab_events, menu);
	}
		
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Both handled ids still fall through to the superclass result.
    	switch(item.getItemId()){
	    	case R.id.optionSettings:
	    		((MainTabFragmentActivity) getActivity()).viewServerLisFragment();
	    	break;
	    	case R.id.companyinfo:
	    		((MainTabFragmentActivity) getActivity()).viewAboutFragment();
	    	break;
    	}
    	return super.onOptionsItemSelected(item);
    }
	
	  /**
	   * One menu row: a title, its subtitle text and a drawable resource id.
	   */
	  private class Item {     
	        String strTitle;   
	        String strContent; 
	        int drawableId;
	         
	        public Item(String title, String content, int img){
	            // constructor will use parameters to init Item
	        	strTitle = title;
	        	strContent = content;
	        	drawableId = img;
	        }
	        //getters
	        String getTitle(){
	        	return strTitle;
	        }
	        String getContents(){
	        	return strContent;
	        }
	        
	        int getDrawable(){
	        	return drawableId;
	        }
	    } 
	    
	    private class OutlineAdapter extends ArrayAdapter<Item> {
			private ArrayList<Item> items;
			public OutlineAdapter(Context context, int textViewResourceId,ArrayList<Item> objects) {
				super(context, textViewResourceId, objects);
				this.items = objects;
			}
			 
	        @Override  
	        public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;  
	                // Reuses a recycled row and inflates a new one, not attached to the parent,
	                // only when none is offered.
	                if (v == null) {  
	                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	                    v = vi.inflate(R.layout.listview_item, parent,false);  
	                }  
	                
	                Item item = items.get(position);  
	                if (item != null) {  
	                    TextView title = (TextView) v.findViewById(R.id.title);
	                    TextView contents = (TextView) v.findViewById(R.id.contents); 
	                    ImageView imgv = (ImageView) v.findViewById(R.id.img);
	                    Resources res = getResources();
	                    // Resolves the resource id through the fragment's resources at draw time,
	                    // so the fragment must be attached; a null entry skips this and keeps the
	                    // recycled row's content.
	                    Drawable drw = res.getDrawable(item.getDrawable());
	                     
	                    imgv.setImageDrawable(drw);
	                    title.setText(item.getTitle());
	                    contents.setText(item.getContents());
	                }  
	       
	                return v;  
	  
	        }  
		}
}
