/*
 * Shows the entry menu of the videos section as a three-row list with a custom action bar titled
 * "Videos". Rows are Item objects rendered by OutlineAdapter. A tap on row 0, 1 or 2 asks the host
 * activity to show a detail fragment chosen by a fixed number, and the back button asks the host
 * to switch back to "Tab3". The click and option handlers cast getActivity() to
 * MainTabFragmentActivity, so the fragment must be hosted by that activity.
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

public class VideoSubMenus extends Fragment {
	
	View view;
	ArrayList<Item> arrInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.video_submenus, container,false);
		
		ActionBar ab =  getActivity().getActionBar();		
		// Home-as-up is turned off because the custom view brings its own back button.
		ab.setDisplayHomeAsUpEnabled(false);
		
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_action_bar_norefresh, null);
		TextView txtTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("Videos");
		ImageButton btnInfo = (ImageButton) mAb.findViewById(R.id.btnAbout);
		// INVISIBLE rather than GONE keeps the button's space, so the title keeps its place in the
		// bar.
		btnInfo.setVisibility(View.INVISIBLE);
		ab.setCustomView(mAb);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the bar shows mAb
		// alone, without the standard title or home icon.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab3");		
				
			}
		});
		
		ListView lstMenu = (ListView) view.findViewById(R.id.eventLst);
		lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				
				// Positions follow the order of arrInfo below; for example, a tap on "CONNECT DVD"
				// at position 1 passes 19. Any other position does nothing.
				if (position == 0){
					((MainTabFragmentActivity)getActivity()).viewFragmentDetails(8);
				}else if (position == 1){
					((MainTabFragmentActivity)getActivity()).viewFragmentDetails(19);
				}else if (position == 2){
					((MainTabFragmentActivity)getActivity()).viewFragmentDetails(20);
				}

				
			}
		});
		
		arrInfo = new ArrayList<Item>();
		// Every row uses the same icon and an empty content line.
		arrInfo.add(new Item("THIS WEEK @ COP", "", R.drawable.icons_videos));
		arrInfo.add(new Item("CONNECT DVD", "", R.drawable.icons_videos));
		arrInfo.add(new Item("SPECIAL VIDEOS", "", R.drawable.icons_videos));
		
		OutlineAdapter arrAdapter = new OutlineAdapter(getActivity().getApplicationContext(), R.layout.sermon_list,arrInfo);
		lstMenu.setAdapter(arrAdapter);
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tab_events, menu);
		 
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// Only optionSettings is handled here. The super call runs for every item, so the returned
		// value is always the base Fragment result.
		switch (item.getItemId()) {
        case R.id.optionSettings:
        	((MainTabFragmentActivity)getActivity()).viewServerLisFragment();
            break;
        }
    
		return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Holds one row's title, secondary text and drawable resource id.
	 */
	private class Item {
		String strContent,strTitle;
		int drawableId;
		public Item(String title, String content, int drawableId){
			this.strTitle = title;
			this.strContent = content;
			this.drawableId = drawableId;
		}
				
		String getTitle(){return this.strTitle;}
		String getContents(){return this.strContent;}
		int getDrawable(){return this.drawableId;}
	}
	
	private class OutlineAdapter extends ArrayAdapter<Item> {

		private ArrayList<Item> items;

	    public OutlineAdapter(Context context, int textViewResourceId, ArrayList<Item> objects) {
	        	super(context, textViewResourceId, objects);
	        // The same list given to super is kept, so getView indexes arrInfo directly.
	        this.items = objects;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        View v = convertView;

	        // A new row is inflated only when no recycled view is offered; otherwise the recycled
	        // view is rebound with the current item.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.listview_item, parent, false);
	        }

	        final Item item = items.get(position);
	        
	        if (item != null) {

	            TextView title = (TextView) v.findViewById(R.id.title);
	            TextView contents = (TextView) v.findViewById(R.id.contents);
	            ImageView imgv = (ImageView) v.findViewById(R.id.img);
	            
	            Resources res = getResources();
	    		// The icon is looked up by its resource id on every bind.
	    		Drawable drw = res.getDrawable(item.getDrawable());
	            imgv.setImageDrawable(drw);
	            
	            title.setText(item.getTitle());
	            contents.setText(item.getContents());
	        }
	        return v;
	    }
	}
}
