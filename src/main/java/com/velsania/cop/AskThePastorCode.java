/*
 * Checks a code typed by the user against the list of pastor codes the server returns. submitForm
 * rejects empty input, keeps the entered code in sPCode and starts downloadData. downloadData
 * replaces the local pastor-code table with the downloaded codes. onPostExecute then compares the
 * entered code with every stored code and switches to fragment 27 on a match, or shows a toast
 * otherwise.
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
import com.velsania.cop.models.PastorCode;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AskThePastorCode extends Fragment {
	
	View view;
	EditText txtPCode;
	MySQLiteHelper db;
	String sPCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ask_the_pastor_code, container, false);
       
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
        
        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmitCode);
        btnSubmit.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View v) {
				submitForm();
			}          
        });
                
        return view;
	}
	
	/**
	 * The database helper and sPCode are set here, before the task starts, because onPostExecute
	 * reads both.
	 */
	private void submitForm()
	{
		txtPCode = (EditText) view.findViewById(R.id.txtCode);
		
		// An empty code never reaches the server; the user only gets a prompt.
		if (txtPCode.getText().toString() != null && txtPCode.getText().toString().length() > 0)
		{
			sPCode = txtPCode.getText().toString();
			db = new MySQLiteHelper(getActivity());
			
			String url = MainTabFragmentActivity.nServerAddress + "/api/PastorCodeAPI";   
    		downloadData dd = new downloadData();
            dd.execute(url);
        	
		}
		else
		{
			String res = "Please enter pastor code";
			Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show(); 
		}
	}
	
	private class downloadData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {                      		
         		String url = params[0];
         		
         		HttpParams httpParameters = new BasicHttpParams();
        	    int timeOutConn = 3000;
        	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
                int socketTOut = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);                                
                HttpGet httpGet = new HttpGet(url);                
                HttpResponse response = null;
                 
                try{
                    	response = httpclient.execute(httpGet);                                                                                                                
                    	HttpEntity r_entity = response.getEntity();
                    	String jsonString = EntityUtils.toString(r_entity);                    	
                    	// The body must parse as a JSON array before anything is deleted, so an
                    	// error or a non-array response leaves the earlier stored codes in place.
                    	JSONArray jArray = new JSONArray(jsonString);
                    	// The whole table is cleared and refilled, so it ends up matching the
                    	// server list exactly, unless a row fails partway through.
                    	db.deleteAllPastorCode();
                    	
                    	for(int i=0; i < jArray.length(); i++){                                        		
                    		JSONObject jObj = jArray.getJSONObject(i);
                    		db.addPastorCode(new PastorCode(jObj.getString("PastorCode")));                    		
                    	}
                }
                catch(Exception exception){
                		exception.printStackTrace();                    		                    		                      
                		// Returning a message on failure and null on success lets onPostExecute
                		// choose its toast text.
                		return "Unable to establish connection to server";
                }
                
                return null;
        }
        
        @Override
		protected void onPostExecute(final String result){
        	if (getActivity() == null) return;
        	
        	String sValid = "0";
        	
			List<PastorCode> lmat = db.getAllPastorCode();
			for (PastorCode s : lmat) 
			{					
				// The match is exact and case-sensitive. The loop keeps going after a match, so
				// each stored duplicate of the code triggers the switch again.
				if (sPCode.equals(s.PastorCode))
				{
					sValid = "1";
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(27);
				}					
			
			}	
			
			if (sValid.equals("0"))
			{
				// A failed fetch is told as such; the codes stored before are still checked.
				String res = result != null ? result : "Invalid Pastor Code";
				Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show(); 
			}
         	
        }
        
    }
	
}
