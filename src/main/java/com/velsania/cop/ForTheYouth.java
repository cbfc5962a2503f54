/*
 * Shows a fixed For the Youth screen from its layout. It replaces the action bar with a custom
 * view whose title reads "For the Youth" and whose back button asks MainTabFragmentActivity to
 * return to the "Tab4" fragments.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class ForTheYouth extends Fragment {

	View view; 	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragment_for_the_youth, container, false);
		
		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(
				R.layout.my_actionbar_noabout, null);		
		TextView txtTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("For the Youth");
		ab.setCustomView(mAb);
		// With DISPLAY_SHOW_CUSTOM as the only flag, the inflated view replaces the default title
		// and home area.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);		
		
		// The back button is looked up in the action bar view, not in the fragment layout.
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				((MainTabFragmentActivity) getActivity())
					.switchBackFragments("Tab4");
			}
		});
		
		return view;
	}
}
