/*
 * Collects a new member's details across three stacked panes and posts them to the server as a
 * registration. Pane one holds the name, contact and email fields, and its Next button checks
 * network access and each field before swapping in pane two. On pane two, Submit checks the
 * username and password, asks for confirmation and starts a background POST. The task reads the
 * same EditText fields the handlers fill, shows a spinner from onPreExecute to onPostExecute, and
 * on HTTP 200 replaces pane two with pane three. The panes start with only pane one visible, and
 * each handler changes visibility in pairs so one pane shows at a time.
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
import android.widget.RelativeLayout;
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

public class Register extends Activity {
	
	/**
	 * Pane visibility is the activity's only record of which step the user is on; the action bar
	 * back button reads paneTwo to choose between stepping back and finishing.
	 */
	RelativeLayout paneOne, paneTwo, paneThree;
	/**
	 * The last three are assigned in the Submit handler, not in onCreate, and submitData reads all
	 * eight, so the task must not start before Submit has looked them up.
	 */
	EditText txtFname, txtLname,txtMname, txtContact, txtEmail, txtUserName, txtPassword, txtConfirm ;
	NetworkState networkState;
	/**
	 * A new dialog is created in each task's onPreExecute and dismissed in its onPostExecute;
	 * because it is not cancelable, the screen stays blocked until the request returns or times
	 * out.
	 */
	ProgressDialog progressDialog;
	/**
	 * Dialogs take this activity as their context because an AlertDialog or ProgressDialog needs a
	 * window token that the application context does not have.
	 */
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
        View mAb = getLayoutInflater().inflate(R.layout.my_action_bar_norefresh, null);
        TextView tt = (TextView) mAb.findViewById(R.id.txtTitle);
        tt.setText("Register");
        ab.setCustomView(mAb);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
 
        // From pane two this returns to pane one; from pane one or the final pane three it closes
        // the activity.
        btn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		if (paneTwo.getVisibility() == RelativeLayout.VISIBLE){
        			paneOne.setVisibility(RelativeLayout.VISIBLE);
            		paneTwo.setVisibility(RelativeLayout.GONE);
        		}else{
        			finish();
        		}
        	}
        });
        
        ImageButton btnA = (ImageButton) mAb.findViewById(R.id.btnAbout);
        btnA.setVisibility(RelativeLayout.INVISIBLE);
        btnA.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        	}
        });
        
        txtFname = (EditText) findViewById(R.id.txtFName);
        txtLname = (EditText) findViewById(R.id.txtLName);
        txtMname = (EditText) findViewById(R.id.txtMName);
        txtContact = (EditText) findViewById(R.id.txtContactNum);
        txtEmail = (EditText) findViewById(R.id.txtEmailAdd);
        // Only Next consults NetworkState; Submit does not recheck connectivity, so a lost
        // connection shows up later as the task's error toast.
        networkState = new NetworkState(context);
        
        Button btnSubmit = (Button) findViewById(R.id.btnSubmitReg);
        Button btnNext = (Button) findViewById(R.id.btnNextReg);
        Button btnBack = (Button) findViewById(R.id.btnBackReg);
        Button btnClose = (Button) findViewById(R.id.btnCloseD);
        
		paneOne = (RelativeLayout) findViewById(R.id.layPane1);
		paneTwo = (RelativeLayout) findViewById(R.id.layPane2);
		paneThree = (RelativeLayout) findViewById(R.id.layPane3);
		
		// Starting on pane one makes Next the only way forward to pane two.
		paneOne.setVisibility(RelativeLayout.VISIBLE);
		paneTwo.setVisibility(RelativeLayout.GONE);
		paneThree.setVisibility(RelativeLayout.GONE);
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Fields are checked in form order and only the first failure is reported; for
				// example, an empty last name together with a bad email shows just the last-name
				// toast.
				boolean bOk = false;
				if (!networkState.checkNetworkAvailability()){
					Toast.makeText(getApplicationContext(), "No network/internet connection",
							   Toast.LENGTH_SHORT).show();
				}else{
					if (txtFname.getText().toString() != null && txtFname.getText().toString().length() > 0){
						if (txtLname.getText().toString() != null && txtLname.getText().toString().length() > 0){
							if (txtMname.getText().toString() != null && txtMname.getText().toString().length() > 0){
								if (txtContact.getText().toString() != null && txtContact.getText().toString().length() > 0){
									// An empty address also fails validEmail, so an empty address
									// and a malformed one both lead to the same "valid email"
									// toast.
									if (txtEmail.getText().toString() != null && txtEmail.getText().toString().length() > 0
											&& validEmail(txtEmail.getText().toString())){
										 bOk= true;
									}else{
										if (!validEmail(txtEmail.getText().toString())){
											String res = "Please enter valid email address";
											Toast.makeText(getApplicationContext(), res,
													   Toast.LENGTH_SHORT).show();
										}else{
											bOk= true;
										}
										
									}
								}else{
									String res = "Please enter your contact number";
									Toast.makeText(getApplicationContext(), res,
											   Toast.LENGTH_SHORT).show();
								}
							}else{
								String res = "Please enter your middle name";
								Toast.makeText(getApplicationContext(), res,
										   Toast.LENGTH_SHORT).show();
							}
						}else{
							String res = "Please enter your last name";
							Toast.makeText(getApplicationContext(), res,
									   Toast.LENGTH_SHORT).show();
						}
					}else{
						String res = "Please enter your first name";
						Toast.makeText(getApplicationContext(), res,
								   Toast.LENGTH_SHORT).show();
					}
				}
				
				if (bOk) {
					paneTwo.setVisibility(RelativeLayout.VISIBLE);
					paneOne.setVisibility(RelativeLayout.GONE);
				}
			}
		});
		
		// This in-form Back button takes the same step as the action bar button does on pane two,
		// but it never finishes the activity.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				paneOne.setVisibility(RelativeLayout.VISIBLE);
				paneTwo.setVisibility(RelativeLayout.GONE);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Looking the fields up here stores them in the shared fields that submitData
				// later reads when it builds the form body.
				txtUserName = (EditText) findViewById(R.id.txtDUsername);
				txtPassword = (EditText) findViewById(R.id.txtDPassword);
				txtConfirm = (EditText) findViewById(R.id.txtConfirmPass);
				boolean bOk = false;
				
				if (txtUserName.getText().toString() != null && txtUserName.getText().toString().length() > 0){
					if (txtPassword.getText().toString() != null && txtPassword.getText().toString().length() > 0){
						// The comparison is exact, so a confirmation that differs only in case or
						// has a trailing space counts as a mismatch; the password itself only has
						// to be non-empty.
						if (!txtConfirm.getText().toString().equals(txtPassword.getText().toString())){
							String res = "Password does not match";
							Toast.makeText(getApplicationContext(), res,
									   Toast.LENGTH_SHORT).show();
						}else{
							bOk = true;
						}
					}else{
						String res = "Please enter your desired password";
						Toast.makeText(getApplicationContext(), res,
								   Toast.LENGTH_SHORT).show();
					}
				}else{
					String res = "Please enter your desired username";
					Toast.makeText(getApplicationContext(), res,
							   Toast.LENGTH_SHORT).show();
				}
				
				if (bOk){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Confirm");
					builder.setMessage("Submit this form, are you sure?");
					
					builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						   
							// nServerAddress is read at click time, so the request goes to
							// whatever server address is set when YES is pressed.
							String url = MainTabFragmentActivity.nServerAddress + "/api/Members";
							submitData dd = new submitData();
							dd.execute(url);
							dialog.dismiss();
						}
					});
					
					builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    
							dialog.dismiss();
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
	}
	
	private boolean validEmail(String email){
		// matches() requires the whole string to fit the pattern, so an address with a trailing
		// space is rejected.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Runs the POST off the main thread and returns either the HTTP status code as text or, on any
	 * exception, the exception's message; onPostExecute tells these apart only by comparing the
	 * result with "200" and "300".
	 */
	private class submitData extends AsyncTask<String, Void, String> {
    	 
         @Override
         protected String doInBackground(String... urls) {
 
             String url = urls[0];
 
             HttpParams httpParameters = new BasicHttpParams();
             // Connecting gives up after 3000 ms and each stalled read after 5000 ms, which bounds
             // how long the non-cancelable spinner can stay up on a dead server.
             int timeOutConn = 3000;
             HttpConnectionParams.setConnectionTimeout(httpParameters,
                     timeOutConn);
             int socketTOut = 5000;
             HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
 
             HttpClient httpclient = new DefaultHttpClient(httpParameters);
             HttpPost httpPost = new HttpPost(url);
             String retVal = "";
 
 
             try {
 
                 List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
                 
                 // The body is URL-encoded form data, so each pair becomes name=value joined by
                 // '&'; MemberId is sent empty and Status is sent as "0".
                 valuePair.add(new BasicNameValuePair("MemberId", ""));
                 valuePair.add(new BasicNameValuePair("UserName", txtUserName.getText().toString()));
                 valuePair.add(new BasicNameValuePair("UserPwd", txtPassword.getText().toString()));
                 valuePair.add(new BasicNameValuePair("FirstName", txtFname.getText().toString()));
                 valuePair.add(new BasicNameValuePair("LastName", txtLname.getText().toString()));
                 valuePair.add(new BasicNameValuePair("MiddleName", txtMname.getText().toString()));
                 valuePair.add(new BasicNameValuePair("Email", txtEmail.getText().toString()));
                 valuePair.add(new BasicNameValuePair("ContactNo", txtContact.getText().toString()));
                 valuePair.add(new BasicNameValuePair("Status", "0"));

                 httpPost.setEntity(new UrlEncodedFormEntity(valuePair));

                 HttpResponse response = httpclient.execute(httpPost);

                 // Only the status code is kept; the response body is never read.
                 retVal = String.valueOf(response.getStatusLine().getStatusCode());
 
             } catch (Exception ex) {
            	 // Any failure, including a timeout, replaces the status with the exception text,
            	 // which may be null; a null message shows as "Error code:null.Unable to establish
            	 // connection to server".
            	 retVal = ex.getMessage() ;
             }
			return retVal;
         }

		@Override
        protected void onPostExecute(String result) {
             // The spinner is dismissed first, so it closes whatever the outcome.
             progressDialog.dismiss();
            
            // A 300 status is treated as a taken username and leaves pane two showing, so the user
            // can choose another name and submit again.
            if ("300".equals(result)) {
                 Toast.makeText(getApplicationContext(), "User name is already taken",
       				 Toast.LENGTH_SHORT).show();
             } else {
            	 if ("200".equals(result)) {
            		 paneTwo.setVisibility(RelativeLayout.GONE);
             		 paneThree.setVisibility(RelativeLayout.VISIBLE);
            	 }
            	 else
            	 {
            		 // Every other result lands here; for example, a 500 response shows "Error
            		 // code:500.Unable to establish connection to server".
            		 String s = "Error code:" + result + ".Unable to establish connection to server";
            		 Toast.makeText(getApplicationContext(), s,
          				 Toast.LENGTH_SHORT).show();
            	 }
             }
        }

		@Override
        protected void onPreExecute() {
             // This runs on the main thread before doInBackground, so the spinner is showing
             // before the request starts.
             progressDialog = new ProgressDialog(context);
             progressDialog.setMessage("Processing.....");
             progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
             progressDialog.setCancelable(false);
             progressDialog.show();
        }
}
}
