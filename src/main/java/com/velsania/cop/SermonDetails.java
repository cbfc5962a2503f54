/*
 * Shows one sermon's stored HTML in a WebView inside the main tab activity. onCreateView takes the
 * sermon id from the fragment arguments, loads that sermon's contents through MySQLiteHelper and
 * passes the string to the WebView. It also replaces the action bar with a custom view whose title
 * comes from SermonOutline.titleInfo. Both the back button and the home menu item return to "Tab1"
 * through the host activity, which must be a MainTabFragmentActivity for the casts to succeed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsania.cop.db.MySQLiteHelper;

public class SermonDetails extends Fragment {
	WebView browser;
	MySQLiteHelper db;
	View view;
	String strDetails, strHeader;
	boolean bRequestFinished;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_sermon_details, null, false);
		db = new MySQLiteHelper(getActivity());
		
		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
        View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_action_bar, null);
        ab.setCustomView(mAb);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
        TextView tt = (TextView) mAb.findViewById(R.id.txtTitle);
        tt.setText(SermonOutline.titleInfo);
        
        ImageButton btnRef = (ImageButton) mAb.findViewById(R.id.btnRefresh);
        ImageButton btnAbt = (ImageButton) mAb.findViewById(R.id.btnAbout);
        // INVISIBLE hides Refresh and About but keeps their space in the action bar layout, so the
        // title does not shift.
        btnRef.setVisibility(RelativeLayout.INVISIBLE);
        btnAbt.setVisibility(RelativeLayout.INVISIBLE);
        
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
        btn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View arg0) {
            	 ((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab1");
            	 MainActivity.isViewCreated = true;
             }
        });
     
        // The fragment's arguments must carry an "id" string; if no arguments were set,
        // getArguments() returns null and this line throws.
        strDetails = db.GetSermonContents(getArguments().getString("id"));

		browser = (WebView)view.findViewById(R.id.webView1);
		// The content is loaded as an HTML string in UTF-8, not from a URL; with a base URL its
		// '%' and '#' are not read as URL escapes.
		browser.loadDataWithBaseURL(null, strDetails, "text/html", "UTF-8", null);
		// Turns on the WebView's built-in zoom, so the loaded sermon page can be pinch-zoomed.
		browser.getSettings().setBuiltInZoomControls(true);
		
		return view ;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            ((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab1");
	            break;
			case R.id.optionSettings:
				((MainTabFragmentActivity)getActivity()).viewServerLisFragment();
	            break;
	            
	        default:
	            break;
	    }
	    // Items handled above still return the superclass result rather than true.
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_main_container, menu);
	}
}
