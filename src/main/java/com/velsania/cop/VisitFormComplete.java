/*
 * Confirmation screen shown after a visitation request, with a custom action bar titled
 * "Visitation Request". Its action bar back button and its go-back button both call
 * switchBackFragments("Tab4") on the hosting MainTabFragmentActivity, so the host activity must be
 * that class.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class VisitFormComplete extends Fragment {
	
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_visit_form_complete, container, false);
		
		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_action_bar, null);
		TextView txtT = (TextView)mAb.findViewById(R.id.txtTitle);
		txtT.setText("Visitation Request");
		
		ab.setCustomView(mAb);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		ImageButton btn = (ImageButton)mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab4");
			}
		});
		
		// Despite its variable name this button is the layout's go-back button and does the same
		// navigation as the action bar back button.
		Button btnSubmit = (Button) view.findViewById(R.id.btnGoBack);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab4");
			}
		});
		
		return view;
	}
	

}
