/*
 * Lets a reply to the selected question be written and posted to the server. onCreateView shows
 * the cached question and any existing answer for MainTabFragmentActivity.sAskPastorId. The submit
 * button runs submitForm, which starts submitData with the API URL and that Id. submitData posts a
 * form-encoded body in the background and returns the HTTP status code as text, or the exception
 * message on failure. onPostExecute navigates back on "200" and shows a toast otherwise.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.PastorQA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AskThePastorAnsForm extends Fragment {
	View view;
	MySQLiteHelper db;	
	/**
	 * Assigned in submitForm and read inside submitData to take the reply text.
	 */
	EditText txtReply;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ask_the_pastor_reply, container,
				false);

		db = new MySQLiteHelper(getActivity());

		ActionBar ab = getActivity().getActionBar();

		ab.setDisplayHomeAsUpEnabled(false);

		View mAb = getActivity().getLayoutInflater().inflate(
				R.layout.my_action_bar_norefresh, null);
		TextView tt = (TextView) mAb.findViewById(R.id.txtTitle);
		tt.setText("Ask The Pastor");
		ab.setCustomView(mAb);

		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainTabFragmentActivity) getActivity())
						.viewFragmentDetails(27);
			}
		});

		Button btnSubmit=(Button)view.findViewById(R.id.btnSubmitA);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitForm();
			}
		});

		PastorQA model=db.GetPastorQA(MainTabFragmentActivity.sAskPastorId);
		if(model != null){
			TextView txtQuestions = (TextView)view.findViewById(R.id.txtQuestions);
			txtQuestions.setText(model.getQuestion());
			// Prefills the reply box with the cached answer, so an answered question opens with
			// its existing text. This local variable hides the field of the same name, which is
			// assigned only in submitForm.
			TextView txtReply = (TextView)view.findViewById(R.id.txtReplyA);
			txtReply.setText(model.getAnswer());
		}
		
		return view;
	}
	
	/**
	 * Stores the reply box in the field before starting the task, because submitData reads its
	 * text from there.
	 */
	private void submitForm() {
		txtReply=(EditText)view.findViewById(R.id.txtReplyA);
		String url=MainTabFragmentActivity.nServerAddress +"/api/AskThePastorAPI";
		String	sId=MainTabFragmentActivity.sAskPastorId;
		
			submitData dd=new submitData();
			dd.execute(url,sId);		
	}
	
	private class submitData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
	  	String url= params[0];
	  	String questionId=params[1];
		HttpParams httpParameters=new BasicHttpParams();
			  
		// Allows 3 seconds to connect and 5 seconds of socket inactivity. A timeout goes to the
		// catch, and its message is what the error toast shows.
		int timeOutConn=3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			  
		int socketTOut=5000;
		HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
			  
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
	  	HttpPost httpPost = new HttpPost(url);
	  	String retVal=null;
			
	  	try{
	  		
			List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
			// The selected question's Id is sent as both Id and UserId. Only Answer carries input,
			// and the other fields are sent empty.
			valuePair.add(new BasicNameValuePair("Id",questionId));
			valuePair.add(new BasicNameValuePair("UserId",questionId));
			valuePair.add(new BasicNameValuePair("MemberName",""));
			valuePair.add(new BasicNameValuePair("PostedDate",""));
			valuePair.add(new BasicNameValuePair("Question",""));
			valuePair.add(new BasicNameValuePair("Answer",txtReply.getText().toString()));
			valuePair.add(new BasicNameValuePair("AnswerDate",""));
			
			httpPost.setEntity(new UrlEncodedFormEntity(valuePair));
			HttpResponse response = httpclient.execute(httpPost);
			        
			// Any status is returned as text, not only 200. For example, a 500 reply becomes "500"
			// and reaches the error toast.
			retVal=String.valueOf(response.getStatusLine().getStatusCode());
			
	  	} catch (Exception e) {
	  		retVal=e.getMessage();
	  	}
	  	return retVal;
		}
					
		@Override
		protected void onPostExecute(String result) {
	  	// The task can finish after the fragment has been detached, and this early return avoids
	  	// using a null activity then.
	  	if (getActivity() == null) return;
	  	if ("200".equals(result)){
			((MainTabFragmentActivity) getActivity()).viewFragmentDetails(27);
	  	}else{
	  		// When an exception occurred, result is its message. A null message concatenates as
	  		// "null", giving "Error code:null.Unable to establish connection to server".
	  		String s = "Error code:"+result+".Unable to establish connection to server";
	  		Toast.makeText(getActivity().getApplicationContext(),s,Toast.LENGTH_SHORT).show();
	  	}
		}
					
		}
}
