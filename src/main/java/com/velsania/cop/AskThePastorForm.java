/*
 * Sends a question from the user to the server. submitForm checks that the name and the question
 * are both filled in, then asks for confirmation in a dialog. Choosing YES starts submitData with
 * the server URL and the static MainTabFragmentActivity.userId. submitData posts the form fields
 * and returns the HTTP status code as text. onPostExecute switches to fragment 15 only when that
 * text is "200" and shows a toast otherwise.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class AskThePastorForm extends Fragment {
	View view;
	EditText txtName;
	EditText txtQ;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ask_the_pastor_form, container, false);
       
        ActionBar ab = getActivity().getActionBar(); 
		ab.setDisplayHomeAsUpEnabled(false);
        View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noref_noabt, null);
        TextView t = (TextView)mAb.findViewById(R.id.txtTitle);       
        t.setText("Ask The Pastor");
        ab.setCustomView(mAb);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        // Back button for previous screen
        ImageButton btn = (ImageButton)mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 ((MainTabFragmentActivity) getActivity()).viewFragmentDetails(25);
			}
		});	
        
        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmitP);
        btnSubmit.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View v) {
				submitForm();
			}          
        });
                
        return view;
	}
	
	private void submitForm()
	{
		txtName = (EditText) view.findViewById(R.id.txtName);
		txtQ = (EditText) view.findViewById(R.id.txtQ);
		
		// The name is checked before the question, so with both empty only the name prompt
		// appears.
		if (txtName.getText().toString() != null && txtName.getText().toString().length() > 0)
		{
			if (txtQ.getText().toString() != null && txtQ.getText().toString().length() > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Confirm");
				builder.setMessage("Submit this question, are you sure?");
			 	// Only the YES button starts the upload; NO just closes the dialog and leaves the
			 	// typed text in place.
			 	builder.setPositiveButton("YES", new DialogInterface.OnClickListener(){
			        public void onClick(DialogInterface dialog, int which) {
			        	
			        	String url = MainTabFragmentActivity.nServerAddress + "/api/AskThePastorAPI";    
		        		
			        	String userId = MainTabFragmentActivity.userId;			        				        	
			        	
			        	submitData dd = new submitData();
			            // The URL and user id are passed as params[0] and params[1], in the order
			            // doInBackground reads them.
			            dd.execute(url,userId);
			            
			            dialog.dismiss();			        	
			            
			        }
			    });
			    builder.setNegativeButton("NO", new DialogInterface.OnClickListener(){
			        public void onClick(DialogInterface dialog, int which) {
			        	
			            dialog.dismiss();
			        }
			    });
				
			    AlertDialog alert = builder.create();
			    alert.show();
			}
			else
			{
				String res = "Please enter your question";
				Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show(); 
			}								    			
		}
		else
		{
			String res = "Please enter your name";
			Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show(); 
		}
	}
	
	private class submitData extends AsyncTask<String, Void, String> {

        @Override
		protected String doInBackground(String... params) {
    		
    		String url = params[0];
    		String sID = params[1];
    		String retVal = "";
    		
    		HttpParams httpParameters = new BasicHttpParams();
    	    int timeOutConn = 3000;
    	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
            int socketTOut = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);        
            HttpPost httpPost = new HttpPost(url);
            
            HttpResponse response = null;
            
            try{   
            	List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
                // All seven keys are always sent. Id, PostedDate, Answer and AnswerDate go as
                // empty strings, and only UserId, MemberName and Question carry values.
                valuePair.add(new BasicNameValuePair("Id",""));
                valuePair.add(new BasicNameValuePair("UserId",sID));
                // The name and question are read from the fields when the task runs, not when YES
                // was pressed.
                valuePair.add(new BasicNameValuePair("MemberName",txtName.getText().toString()));
                valuePair.add(new BasicNameValuePair("PostedDate",""));
                valuePair.add(new BasicNameValuePair("Question",txtQ.getText().toString()));
                valuePair.add(new BasicNameValuePair("Answer",""));
                valuePair.add(new BasicNameValuePair("AnswerDate",""));
                
                // The pairs are sent as an application/x-www-form-urlencoded body.
                httpPost.setEntity(new UrlEncodedFormEntity(valuePair));
            	
                response = httpclient.execute(httpPost);
            	// Any HTTP response counts as a completed request here. For example, a 500 reply
            	// returns "500", which onPostExecute treats as a failure.
            	retVal = String.valueOf(response.getStatusLine().getStatusCode());
            }
            catch(Exception e){
                   // On an exception the message becomes the result, and the message may be null.
                   retVal = e.getMessage();
            }
            
            return retVal;
        }

        @Override
		protected void onPostExecute(final String result){    	   
    	   		if (getActivity() == null) return;
    	   
	       		// Writing "200".equals(result) also covers a null result. Any other status, such
	       		// as 201, falls through to the connection toast.
	       		if ("200".equals(result))
	       		{
	       			((MainTabFragmentActivity) getActivity()).viewFragmentDetails(15);
	       		}
	       		else
	       		{
	       			Toast.makeText(getActivity().getApplicationContext(), "Unable to establish connection to server", Toast.LENGTH_SHORT).show();
	       		}
     	       	   
       }
}
}
