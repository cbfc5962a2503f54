/*
 * Builds a three-entry menu screen inside the tab activity: onCreateView inflates the layout,
 * replaces the action bar with a custom bar holding a title and back button, and fills a list with
 * three fixed items through a private adapter. The back button and every list row pass control to
 * the hosting MainTabFragmentActivity through switchBackFragments or viewFragmentDetails, so the
 * fragment must live in that activity or the casts throw. The static isQuestion flag is state
 * shared through the class: the third row sets it to 1 right after asking for detail screen 15,
 * and nothing here resets it.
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

public class AskThePastorMain extends Fragment {	
	ArrayList<Item> arrInfo;	
	View view;
	/**
	 * Starts at 0; within this class only the third menu row writes it.
	 */
	public static int isQuestion = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_ask_the_pastor_main, container, false);	 
	  
	    ActionBar ab=getActivity().getActionBar();
	    ab.setDisplayHomeAsUpEnabled(false);
	   
	    View mAb=getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noref_noabt, null);
	    TextView txtTitle=(TextView) mAb.findViewById(R.id.txtTitle);
	    txtTitle.setText("Ask The Pastor");	   
	    ab.setCustomView(mAb);		
	    // setDisplayOptions with one flag replaces every other display option, so the default
	    // title and home icon are hidden and only the custom bar shows.
	    ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    
	    ImageButton btn=(ImageButton)mAb.findViewById(R.id.btnBack);
	    btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab4");		
			}   	
	    });
	    ListView lstMenu=(ListView)view.findViewById(R.id.eventLst);
	    lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				// Positions map to fixed detail ids: 0 to 17, 1 to 26, and any other position,
				// which with three items can only be 2, to 15.
				if(position==0){
					((MainTabFragmentActivity)getActivity()).viewFragmentDetails(17);		
				}else if(position==1){
					((MainTabFragmentActivity)getActivity()).viewFragmentDetails(26);
				}else{
					((MainTabFragmentActivity)getActivity()).viewFragmentDetails(15);	
					isQuestion = 1;
				}
			}	    	
	    });
	    
	    // The order of these adds must match the position checks in the click listener, since the
	    // list shows items in insertion order.
	    arrInfo = new ArrayList<Item>();	
		arrInfo.add(new Item("ASK THE PASTOR","",R.drawable.icon_ask_pastor));
		arrInfo.add(new Item("ANSWER OF THE PASTOR","",R.drawable.icon_answer_pastor));
		arrInfo.add(new Item("QUESTION FOR THE PASTOR","",R.drawable.icon_q_pastor));
		// Rows come from the layout getView inflates itself; the layout id given here only reaches
		// the ArrayAdapter base class.
		OutlineAdapter arrAdapter=new OutlineAdapter(getActivity().getApplicationContext(),R.layout.sermon_list,arrInfo);
		lstMenu.setAdapter(arrAdapter);
	    return view;
	}	

	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	     inflater.inflate(R.menu.tab_events, menu);
	 }
	 
	 /**
	  * Settings opens the server-list screen; every item, handled or not, still goes on to the
	  * base class, whose result is returned.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        case R.id.optionSettings:                
	        	((MainTabFragmentActivity)getActivity()).viewServerLisFragment();
	        	break;
	        }       
	        return super.onOptionsItemSelected(item);
	    }
	 /**
	  * Row record holding a title, a secondary text and a drawable resource id; the three menu
	  * entries all pass empty secondary text.
	  */
	 private class Item{
			String strTitle;
			String strContent;
			int drawableId;
			
			public Item(String title,String contents,int drawableId){
				this.strTitle=title;
				this.strContent=contents;
				this.drawableId=drawableId;
			}
			String getTitle(){
				return strTitle;
			}
			String getContents(){
				return strContent;
			}
			int getDrawable(){ return drawableId ; }
		}
		
		/**
		 * Keeps its own reference to the list it was given, so getView reads from the same list
		 * the base adapter counts.
		 */
		private class OutlineAdapter extends ArrayAdapter<Item> {
			private ArrayList<Item> items;
			public OutlineAdapter(Context context, int textViewResourceId, ArrayList<Item> objects){
				super(context, textViewResourceId, objects);
				this.items=objects;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View v=convertView;
				// Only a null convertView costs an inflate; a recycled row is reused and its texts
				// and image are overwritten below on every call.
				if(v==null){
					LayoutInflater vi=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v=vi.inflate(R.layout.listview_item, parent, false);
				}
				Item item=items.get(position);
				if(item!=null){
					TextView title=(TextView)v.findViewById(R.id.title);
					TextView contents=(TextView)v.findViewById(R.id.contents);
					ImageView imgv=(ImageView)v.findViewById(R.id.img);
					 // This is the fragment's getResources, reached through the enclosing
					 // instance, not the adapter's context.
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
