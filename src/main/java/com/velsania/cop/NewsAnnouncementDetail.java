/*
 * Shows one stored news item's HTML content in a WebView, looked up in the SQLite helper by the
 * "id" argument, under an action bar titled from NewsAnnouncement.titleInfo. The back button goes
 * through the activity's viewFragmentDetails(2), and the settings menu item opens the server list.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velsania.cop.db.MySQLiteHelper;

public class NewsAnnouncementDetail extends Fragment {
	
	View view;
	String strDetails;
	String strHeader;
	MySQLiteHelper db;
	WebView browser;
	boolean bRequestFinished;
	
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_sermon_details, container, false);
        db = new MySQLiteHelper(getActivity());
        strHeader = "";
        strDetails = "";
        ActionBar ab = getActivity().getActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        
       //sets the custom actionbar 
        final View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noabout, null);
        ab.setCustomView(mAb);
        TextView title = (TextView) mAb.findViewById(R.id.txtTitle);
        // titleInfo is the static that the news list sets when a row is tapped, so it holds the
        // last tapped title.
        title.setText(NewsAnnouncement.titleInfo);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //set up the back button
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
        btn.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		((MainTabFragmentActivity)getActivity()).viewFragmentDetails(2);
			}
        });
        
		// The arguments must carry an "id" key. The HTML is loaded with a null base URL, so
		// relative links and images in it have no base to resolve against.
		strDetails = db.GetNewsContents(getArguments().getString("id"));
		browser= (WebView) view.findViewById(R.id.webView1);
		browser.loadDataWithBaseURL(null, strDetails, "text/html", "UTF-8", null); 
		browser.getSettings().setBuiltInZoomControls(true);
        return view;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.optionSettings:
            	 ((MainTabFragmentActivity)getActivity()).viewServerLisFragment();
                break;
            default:
                break;
        }
        // Returns the superclass result, so handling the settings item does not report the
        // selection as consumed.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_main_container, menu);
	}
}
