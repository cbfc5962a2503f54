/*
 * Requests a password-reset email for an address the user enters. The send button checks the
 * network, rejects empty or badly formed addresses, URL-encodes the address and starts
 * recoverPassword with a GET URL built on MainTabFragmentActivity.nServerAddress. The task shows a
 * progress dialog that cannot be cancelled, sends the request off the main thread and returns the
 * HTTP status code, or 0 if the request threw. onPostExecute closes the progress dialog in every
 * case. On 200 it shows a dialog whose Close button ends the activity; on any other code it shows
 * a toast. The pd field carries the progress dialog from onPreExecute to onPostExecute.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotPassword extends Activity
{
	EditText txtEmail;
	Button btnSend;
	NetworkState ns;
	ProgressDialog pd;
	/**
	 * The activity itself, kept for building dialogs inside the listener and the inner task.
	 */
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		
		ActionBar ab = getActionBar(); 
		ab.setDisplayHomeAsUpEnabled(false);

        View mAb = getLayoutInflater().inflate(R.layout.my_actionbar_noref_noabt, null);  
        ((TextView) mAb.findViewById(R.id.txtTitle)).setText("Forgot Password");
       
        ab.setCustomView(mAb);
        // Only the custom view is shown, which replaces the default title and home display.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
        btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
        });
        
        ns = new NetworkState(context);
        txtEmail = (EditText)findViewById(R.id.txtRecoverEmail);
        btnSend = (Button)findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public void onClick(View v)
        	{
        		boolean state = ns.checkNetworkAvailability();
        		if(!state)
        		{
        			Toast.makeText(getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			// Blank input is caught here, before the pattern check.
        			if(txtEmail.getText().toString() == null || txtEmail.getText().toString().length() <= 0)
            		{
            			String res = "Please enter valid email address";
            			Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
            		}
        			else if(!validEmail(txtEmail.getText().toString()))
        			{
        				String res = "Please enter valid email address";
            			Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
        			}
            		else
            		{
            			// Encode the address so characters like '+' or '&' survive the query string
            			String email;
            			try
            			{
            				email = URLEncoder.encode(txtEmail.getText().toString(), "UTF-8");
            			}
            			catch(UnsupportedEncodingException e)
            			{
            				// UTF-8 is a standard charset that every Java runtime supports, so
            				// this branch only keeps the code compiling.
            				email = txtEmail.getText().toString();
            			}
            			String url = MainTabFragmentActivity.nServerAddress + "/api/Members/EmailPassword?em=" + email;
            			recoverPassword cl = new recoverPassword();
            			cl.execute(url);
            		}
        		}
			}
        });
	}
	
	private boolean validEmail(String email)
	{
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Takes the URL as its single parameter and returns the HTTP status code.
	 */
	private class recoverPassword extends AsyncTask<String, Void, Integer >
	{
		@Override
		protected Integer doInBackground(String... params)
		{
			// Stays 0 if the request throws, so the toast then reads "0: Email cannot be sent at
			// this time."
			int ret = 0;
			String url = params[0];
			
			HttpParams httpParameters = new BasicHttpParams();
			// Waits up to 3 seconds to connect and up to 5 seconds for data on the socket.
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
			try
			{
			    //Execute HTTP Get Request
				HttpResponse response = httpclient.execute(httpGet);
			    // Any status, including 4xx and 5xx, is returned as it is and judged in
			    // onPostExecute.
			    ret = response.getStatusLine().getStatusCode();
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return ret;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// Only an exact 200 counts as success; a 204, for example, goes to the toast branch.
			if(result == 200)
			{
				pd.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Recover Password");

				// Setting Dialog Message
				builder.setMessage("Email sent. Please check your email");

				// Setting Positive "Close" Button
				builder.setPositiveButton("Close", new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) 
				    {
				        dialog.dismiss();
				        // Closes the screen once the user has read the confirmation.
				        finish();
				    }
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				pd.dismiss();
				Toast.makeText(getApplicationContext(), String.valueOf(result) + ": Email cannot be sent at this time.", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(context);
			pd.setMessage("Sending.....");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The user cannot close the dialog while the request runs; onPostExecute dismisses it
			// on both outcomes.
			pd.setCancelable(false);
			
			pd.show();
		}
	}
}
