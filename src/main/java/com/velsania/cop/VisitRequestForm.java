/*
 * Shows the visitation form with a custom action bar whose back button returns to the Connect
 * tab's first screen. Submit runs submitForm, which checks the network and then each field in turn
 * and shows the first failure as a toast. When every check passes it starts submitData, which
 * shows a non-cancelable spinner, posts the six form fields to the VisitationAPI path on the
 * chosen server, and on status 200 opens screen 22; any other status or an exception is shown in a
 * toast. The background task reads the EditText fields that submitForm looked up, so submitForm
 * must run before it.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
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

/**
 * Fragment holding the immediate visitation request; it checks the entries and posts them to the
 * server in the background.
 */
public class VisitRequestForm extends Fragment {
	NetworkState ns;
	View view;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so one request owns it at a time.
	 */
	ProgressDialog pd;
	/**
	 * Assigned in submitForm and read later by submitData on its background thread.
	 */
	EditText txtName, txtAddress, txtContact, txtEmail, txtNotes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_visit_request, container, false);

		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		// Inflated without a parent; it becomes the only action bar content once
		// DISPLAY_SHOW_CUSTOM is set.
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_actionbar_noref_noabt, null);
		((TextView) mAb.findViewById(R.id.txtTitle)).setText("Visitation Request");
		ab.setCustomView(mAb);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Kept so submitForm can check connectivity before validating the fields.
		ns = new NetworkState(getActivity());

		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				((MainTabFragmentActivity) getActivity()).switchBackFragments("Tab4");
			}
		});

		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmitV);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				submitForm();
			}
		});
		return view;
	}

	/* Submit the request: network, name, address, contact, then the email's format if one is given */
	private void submitForm() {
		// Looked up on each submit so the task below sees the current fields.
		txtName = (EditText) view.findViewById(R.id.txtName);
		txtAddress = (EditText) view.findViewById(R.id.txtAddress);
		txtContact = (EditText) view.findViewById(R.id.txtContact);
		txtEmail = (EditText) view.findViewById(R.id.txtEmail);
		txtNotes = (EditText) view.findViewById(R.id.txtNotes);

		// Stays null only when every check passes; otherwise it holds the first failing message.
		String res = null;
		if (!ns.checkNetworkAvailability()) {
			res = "No network/internet connection";
		} else if (txtName.getText().toString().length() <= 0) {
			res = "Please enter your name";
		} else if (txtAddress.getText().toString().length() <= 0) {
			res = "Please enter your address";
		} else if (txtContact.getText().toString().length() <= 0) {
			res = "Please enter your contact number";
		} else if (txtEmail.getText().toString().length() > 0
				&& !Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches()) {
			// Email is optional: an empty field passes, while text such as "abc" fails the address
			// pattern.
			res = "Please enter valid email address";
		}
		if (res != null) {
			Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show();
		} else {
			// The URL is the selected server address followed by the visitation API path.
			new submitData().execute(MainTabFragmentActivity.nServerAddress + "/api/VisitationAPI");
		}
	}

	/* Send data to server */
	private class submitData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String retVal = "";
			HttpParams httpParameters = new BasicHttpParams();
			// Gives up connecting after 3 seconds and waiting for data after 5 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(arg0[0]);
			try {
				List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
				// VisitId is always sent empty.
				valuePair.add(new BasicNameValuePair("VisitId", ""));
				valuePair.add(new BasicNameValuePair("FullName", txtName.getText().toString()));
				valuePair.add(new BasicNameValuePair("Address", txtAddress.getText().toString()));
				valuePair.add(new BasicNameValuePair("ContactNo", txtContact.getText().toString()));
				valuePair.add(new BasicNameValuePair("Email", txtEmail.getText().toString()));
				valuePair.add(new BasicNameValuePair("Notes", txtNotes.getText().toString()));
				httpPost.setEntity(new UrlEncodedFormEntity(valuePair));
				HttpResponse response = httpclient.execute(httpPost);
				// Any status becomes text, for example 500 becomes "500", which onPostExecute
				// treats as an error.
				retVal = String.valueOf(response.getStatusLine().getStatusCode());
			} catch (Exception ex) {
				// The exception message can be null, which shows in the toast as "Error
				// code:null".
				retVal = ex.getMessage();
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the post, so the spinner closes before either outcome
			// is shown.
			pd.dismiss();
			// Only the exact text "200" counts as success and opens screen 22.
			if ("200".equals(result)) {
				((MainTabFragmentActivity) getActivity()).viewFragmentDetails(22);
			} else {
				String s = "Error code:" + result + ".Unable to establish connection to server";
				Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background post starts.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Processing.....");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}
	}
}
