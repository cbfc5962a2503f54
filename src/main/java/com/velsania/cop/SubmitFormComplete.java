/*
 * Shows the sign-up completion screen, with a custom action bar titled for the sign-up. Both the
 * bar's back button and the on-screen go-back button call switchBackFragments("Tab4") on the host
 * MainTabFragmentActivity.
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

public class SubmitFormComplete extends Fragment {
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		view = inflater.inflate(R.layout.fragment_submit_form_complete, container, false);
	   
		//--custom action bar
        ActionBar ab = getActivity().getActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View mAb = mInflater.inflate(R.layout.my_action_bar, null);
        ((TextView) mAb.findViewById(R.id.txtTitle)).setText("iServe Sign-up");
        
        ab.setCustomView(mAb);   
        // Setting only the custom-view flag turns off every other display option, so just the
        // custom bar shows.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
        btn.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View arg0) {
                	((MainTabFragmentActivity) getActivity()).switchBackFragments("Tab4");
                }
         });
        //------------------------------------------
        
        
        Button btnSubmit = (Button) view.findViewById(R.id.btnGoBack);        
        // Uses the same target as the action-bar back button, so either control leaves this screen
        // the same way.
        btnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity) getActivity()).switchBackFragments("Tab4");
			}	        	
        });
        
        return view;
		
	}
}
