/*
 * Lets a member change their password: onCreate sets a custom action bar, loads the kept salt and
 * hash from the COPpass preferences, reads the userid extra and wires the change button. A click
 * checks that the new password is not empty, that the confirmation matches, and that the current
 * password matches the kept value, then builds a ChangePass request URL and runs it on the
 * changePassword task. That task sends an HTTP GET with short timeouts and returns the status
 * code; on 200 it keeps the new password through keepPassword and shows a dialog whose button
 * closes the activity. The launching intent must carry extras, or reading userid fails.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ChangePassword extends Activity {

	// password input fields and the user info passed to this activity
	EditText txtNewPass;
	EditText txtConfirmPass;
	EditText Current_Password;
	String userId;
	/**
	 * Static, so it outlives this activity; each onCreate reloads it from the Password preference,
	 * as an empty string when none is kept.
	 */
	public static String pw;
	/**
	 * Null when no Salt preference exists, which turns the current-password check into a plain
	 * string comparison.
	 */
	String salt;
	final Context context=this;

	/**
	 * Keeps what the device needs to check a member's password: a random salt and the password's
	 * PBKDF2 hash with it, never the password itself.
	 */
	static void keepPassword(Context context, String password) {
		// A fresh 64-bit random salt on each call, written in hex; leading zeros are dropped, so
		// it can be shorter than 16 digits.
		String salt = Long.toHexString(new SecureRandom().nextLong());
		// Both keys go in one edit, so the salt and its hash are replaced together.
		context.getSharedPreferences("COPpass", Context.MODE_PRIVATE).edit()
				.putString("Salt", salt).putString("Password", digest(password, salt)).commit();
	}

	/**
	 * PBKDF2 with HMAC-SHA1, 10000 iterations and a 160-bit key; the key bytes are read as an
	 * unsigned number and printed in hex, so leading zero bytes vanish and the result can be
	 * shorter than 40 characters. Equal password and salt always give an equal string, which the
	 * current-password check relies on.
	 */
	static String digest(String password, String salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 160);
			return new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()).toString(16);
		} catch (Exception ex) {
			// Wraps checked failures such as a missing algorithm or charset, so callers need not
			// declare them; the exception then rises out of the click handler.
			throw new IllegalStateException(ex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		final ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		
		final View mAb=getLayoutInflater().inflate(R.layout.my_action_bar_norefresh, null);
		TextView txtTitle=(TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("Change Password");
		ab.setCustomView(mAb);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		SharedPreferences CopPassPref = this.getSharedPreferences("COPpass", Context.MODE_PRIVATE);
		
		if (CopPassPref!=null)
		{
		pw = CopPassPref.getString("Password", "");		
		salt = CopPassPref.getString("Salt", null);
		}
		ImageButton btn=(ImageButton)mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			
			}});
		ImageButton btnA=(ImageButton)mAb.findViewById(R.id.btnAbout);
		btnA.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}});
			 
			// receiving the userid passed in the intent extras
			Bundle bun = getIntent().getExtras();
			userId = bun.getString("userid");

			// password widgets
			txtNewPass = (EditText) findViewById(R.id.txtNewPass);
			txtConfirmPass = (EditText) findViewById(R.id.txtChangeConfirm);
			Current_Password = (EditText) findViewById(R.id.Current_Password);
			Button btnChange = (Button) findViewById(R.id.btnChangePass);

			btnChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String res="";

					// change password
					boolean bOk = false;
					// An empty new password stops here, before the confirmation and
					// current-password checks run.
					if (txtNewPass.getText().toString() == null
							|| txtNewPass.getText().toString().length() <= 0) {
						bOk = false;
						res = "Please enter your new password";
						Toast.makeText(getApplicationContext(), res,
								Toast.LENGTH_SHORT).show();
					} else {
						if (!txtConfirmPass.getText().toString().equals(txtNewPass.getText().toString())) {
							bOk = false;
							res = "Password does not match";
							Toast.makeText(getApplicationContext(), res , Toast.LENGTH_SHORT).show();
						}
						  // a password kept before salts were stored is compared as it was kept
						  else if ((salt == null ? Current_Password.getText().toString() : digest(Current_Password.getText().toString(), salt)).equals(pw))
							bOk = true;
							else
							{
							bOk = false;
							res = "Inavlid Password";
							Toast.makeText(getApplicationContext(), res , Toast.LENGTH_SHORT).show();
							}	
					}

					// Uri.encode keeps characters such as spaces or & in the new password from
					// breaking the query string; userId is appended as it is.
					if (bOk) {
						String url = MainTabFragmentActivity.nServerAddress
								+ "/api/Members/ChangePass?userId="
								+ userId + "&newPass="
								+ Uri.encode(txtNewPass.getText().toString());
						changePassword task = new changePassword();
						task.execute(url);
					}
				}
			}); 			 
	}
	
	private class changePassword extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... urls) {
			// Stays 0 when the request throws, so a timeout or network failure reaches
			// onPostExecute as status 0.
			int ret = 0;
			String url = urls[0];

			// setting connection/socket timeout interval parameters
			HttpParams httpParameters = new BasicHttpParams();
			// 3 seconds to connect and 5 seconds of silence while reading; past either, execute
			// throws and the result stays 0.
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeOutConn);
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);

			// created a client with the timeout parameter on
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse response = httpclient.execute(httpGet);

				// extracting and storing the response code
				ret = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return ret;
		}

		// taking action based on the result of the form submission
		@Override
		protected void onPostExecute(Integer result) {
			// Only 200 counts as success; any other code, including 0 from a failed request, is
			// shown in the toast, e.g. "0: Invalid username/password".
			if (result == 200) {
				// the next change checks the new password
				keepPassword(context, txtNewPass.getText().toString());
							
				// The activity is the dialog's context because a dialog needs a window; its Close
				// button also finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 
					 builder.setTitle("Password Change");
					 builder.setMessage("Password successfully changed.");
					 builder.setPositiveButton("Close",
							 new DialogInterface.OnClickListener() {
								 @Override
								 public void onClick(DialogInterface dialog,
										 int which) {
									 dialog.dismiss();
									 finish();
								 }
							 });
					AlertDialog alert = builder.create();
					alert.show();
			} else {
				// displaying error message
				Toast.makeText(getApplicationContext(),
						String.valueOf(result) + ": Invalid username/password",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
