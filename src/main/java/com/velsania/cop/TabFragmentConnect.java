/*
 * Builds the Connect tab, a fixed menu of four rows with an icon and title each; a tap forwards a
 * numeric screen code to the host MainTabFragmentActivity. onCreateView sets the header image's
 * visibility from the activity's static orientainIndicator, replaces the action bar with a custom
 * one carrying about and server buttons, sets the item-click listener, then fills arrInfo and
 * attaches OutlineAdapter. The click handler and arrInfo rely on the same order: a row's position
 * picks its code, so reordering the added Items means reordering the branches too.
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

public class TabFragmentConnect extends Fragment {
	View view;
	ArrayList<Item> arrInfo;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tab_fragment_connect, container, false);
		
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
        
        ((TextView) mAb.findViewById(R.id.txtTitle)).setText("Connect");
        
        ab.setCustomView(mAb);   
        // A single flag replaces all display options, so only the custom view remains.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnAbout);
        btn.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View arg0) {
                	((MainTabFragmentActivity) getActivity()).viewAboutFragment();
                }
         });
        
        ImageButton btnS = (ImageButton) mAb.findViewById(R.id.btnServer);
        btnS.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View arg0) {
                	((MainTabFragmentActivity) getActivity()).viewServerLisFragment();	                	
                }
         });
        //----------------------------------------------------------------
        
        //update list
        ListView lstMenu = (ListView) view.findViewById(R.id.eventLst);
        // Position 0 sends 13, 1 sends 14, 2 sends 25 and 3 sends 16 to viewFragmentDetails; any
        // other position does nothing.
        lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				//arg2 is the item position in listview
				if(arg2 == 0){//iserve signup
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(13);
				}else if(arg2 == 1){//visitation request
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(14);
				}else if(arg2 == 2){//ask pastor
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(25);
				}else if(arg2 == 3){//for the youth
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(16);
				}
			}
        });
        
        arrInfo = new ArrayList<Item>();
        // Content strings are empty, so each row shows only its icon and title. The order of these
        // adds must match the position branches above.
        arrInfo.add(new Item("iSERVE SIGNUP","", R.drawable.icon_iserve));
        arrInfo.add(new Item("IMMEDIATE VISITATION REQUEST","", R.drawable.icon_visit));
        arrInfo.add(new Item("ASK THE PASTOR","", R.drawable.icon_ask_pastor));
        arrInfo.add(new Item("FOR THE YOUTH","", R.drawable.icon_youth));
       	        
        // The sermon_list id only reaches ArrayAdapter; getView is overridden and inflates
        // listview_item for each row instead.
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
    	// Both menu ids lead to the same activity calls as the action-bar buttons, and the
    	// superclass result is returned either way.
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
	   * One menu row: a title, its subtitle text and a drawable resource id that is resolved only
	   * when the row is drawn.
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
	                if (v == null) {  
	                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	                    // Inflating with the parent but without attaching lets the row take layout
	                    // params suited to the ListView.
	                    v = vi.inflate(R.layout.listview_item, parent,false);  
	                }  
	                
	                Item item = items.get(position);  
	                // A null entry leaves a reused row showing whatever it held before.
	                if (item != null) {  
	                    TextView title = (TextView) v.findViewById(R.id.title);
	                    TextView contents = (TextView) v.findViewById(R.id.contents); 
	                    ImageView imgv = (ImageView) v.findViewById(R.id.img);
	                    // These are the fragment's resources, so the fragment must still be
	                    // attached when rows are drawn.
	                    Resources res = getResources();
	                    Drawable drw = res.getDrawable(item.getDrawable());
	                     
	                    imgv.setImageDrawable(drw);
	                    title.setText(item.getTitle());
	                    contents.setText(item.getContents());
	                }  
	       
	                return v;  
	  
	        }  
		}
}
