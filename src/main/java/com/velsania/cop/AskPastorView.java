/*
 * Shows the question and answer of the entry whose Id is in MainTabFragmentActivity.sAskPastorId,
 * read from the local database. The back button calls viewFragmentDetails(15). If no row matches
 * that Id, both text views keep their layout text.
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

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.PastorQA;

public class AskPastorView extends Fragment {
	View view;
	MySQLiteHelper db;	
	boolean bRequestFinished;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ask_the_pastor_view, container,
				false);

		db = new MySQLiteHelper(getActivity());

		ActionBar ab = getActivity().getActionBar();

		ab.setDisplayHomeAsUpEnabled(false);

		View mAb = getActivity().getLayoutInflater().inflate(
				R.layout.my_actionbar_noabout, null);
		TextView tt = (TextView) mAb.findViewById(R.id.txtTitle);
		tt.setText("Question");
		ab.setCustomView(mAb);

		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainTabFragmentActivity) getActivity())
						.viewFragmentDetails(15);
			}
		});
		
		// Reads the Id that the list fragment stored on a tap, so that value must be set before
		// this fragment is created.
		PastorQA pq=db.GetPastorQA(MainTabFragmentActivity.sAskPastorId);
		if (pq != null){
			TextView txtQ=(TextView)view.findViewById(R.id.txtAsk);
			TextView txtAns=(TextView)view.findViewById(R.id.txtAns);
			txtQ.setText(pq.getQuestion());
			txtAns.setText(pq.getAnswer());
		}

		return view;
	}
}
