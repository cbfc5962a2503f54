/*
 * Fragment that shows a volunteer sign-up form, swaps the action bar for a custom bar with back
 * and submit buttons, and sends the entries to a server. Either submit button runs submitForm,
 * which binds the input widgets to fields, checks connectivity and the required entries, and then
 * asks for confirmation. Confirming starts the submitData task, which reads those same fields off
 * the UI thread and posts them as a URL-encoded form. The HTTP status code, or an exception
 * message, comes back to onPostExecute, which picks a toast or a navigation step. The progress
 * dialog field is shared across the task's steps: it is created before the request and dismissed
 * after it.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public class IServeForm extends Fragment{
	/**
	 * Created in onCreateView and used by submitForm, so the availability check always has an
	 * instance once the view exists.
	 */
	NetworkState ns;
	/**
	 * Root of the inflated form, kept so submitForm can look up the inputs on every submit.
	 */
	View view;
	/**
	 * Set in onPreExecute and dismissed in onPostExecute, so each request has its own spinner.
	 */
	ProgressDialog pd;
	/**
	 * Bound only in submitForm and read later by submitData; the task is started only from the
	 * confirmation dialog that submitForm opens, so the fields are always bound first.
	 */
	EditText txtName,txtContact, txtEmail, txtAge, txtDistrict;
	/**
	 * Each box becomes one "true"/"false" form parameter in doInBackground.
	 */
	CheckBox cConnectMem, cConnectLeader, cMembership, cTransition,cAIM, cCoolAides, cMediamation,
	cVCut,cFries,cMMU,cFreedom, cUsher, cCARS, cManup, cKidsCG, cYBDUsher, cSpotlight, cYBDWorker,cKBF,
	cMEF, cEducs, cExemplar, cLuke, cDeborah, cOutsource, cOfficeProf, cMaster, cChoir, cCreateM, cNasa,
	cKidsChoir, cKidsDance, cKidsMusic, cJKool, cPreWorker, cPreConnect;	
	
	@Override
	public	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_iserve_form, container, false);
		
		// Remove default action bar
		final ActionBar ab = getActivity().getActionBar();
		// The up arrow is turned off because the custom bar supplies its own back button.
		ab.setDisplayHomeAsUpEnabled(false);
		
		// Inflated with no parent because the action bar takes it as its custom view.
		View mAb = this.getActivity().getLayoutInflater()
				.inflate(R.layout.my_action_bar_submit, null);		
		TextView title = (TextView)mAb.findViewById(R.id.txtTitle);
		title.setText("iServe Sign-up");
	
		ab.setCustomView(mAb);
		// setDisplayOptions(int) replaces the whole option mask, so only the custom view shows and
		// the default title and home are hidden.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		ns = new NetworkState(this.getActivity());
		
		ImageButton  btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		// Back hands navigation to the host activity, which must be a MainTabFragmentActivity for
		// the cast to work.
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab4");
			}});
		

		Button btnSubmitA = (Button) mAb.findViewById(R.id.btnSubmitA);
		// The action-bar submit and the in-form submit below run the same submitForm path.
		btnSubmitA.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				submitForm();
			}});
		
			
		/* Button click event to submit the form */
		Button  btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				submitForm();
			}});

		return view;
	}

	/*  Submit Registration Form */
	private void submitForm() {
		// Lookups repeat on each submit, so the fields always point at this view's widgets when
		// the task reads them.
		txtName = (EditText) view.findViewById(R.id.txtIName);
		txtContact = (EditText) view.findViewById(R.id.txtIContact);
		txtEmail = (EditText) view.findViewById(R.id.txtIEmail);
		txtAge = (EditText) view.findViewById(R.id.txtIAge);
		txtDistrict = (EditText) view.findViewById(R.id.txtIDistrict);
		cConnectMem = (CheckBox) view.findViewById(R.id.chkConnMember);
		cConnectLeader = (CheckBox) view.findViewById(R.id.chkConnLeader);
		cMembership = (CheckBox) view.findViewById(R.id.chkMembership);
		cTransition = (CheckBox) view.findViewById(R.id.chkTransition);
		cAIM = (CheckBox) view.findViewById(R.id.chkAIM);
		cCoolAides = (CheckBox) view.findViewById(R.id.chkCoollAides);
		cMediamation = (CheckBox) view.findViewById(R.id.chkMediamation);
		cVCut = (CheckBox) view.findViewById(R.id.chkVCut);
		cFries = (CheckBox) view.findViewById(R.id.chkFries);
		cMMU = (CheckBox) view.findViewById(R.id.chkMMU);
		cFreedom = (CheckBox) view.findViewById(R.id.chkFreedom);
		cUsher = (CheckBox) view.findViewById(R.id.chkUsher);
		cCARS = (CheckBox) view.findViewById(R.id.chkCARS);
		cManup = (CheckBox) view.findViewById(R.id.chkManup);
		cKidsCG = (CheckBox) view.findViewById(R.id.chkKidsCG);
		cYBDUsher = (CheckBox) view.findViewById(R.id.chkYBDUsher);
		cSpotlight = (CheckBox) view.findViewById(R.id.chkSpotLight);
		cYBDWorker = (CheckBox) view.findViewById(R.id.chkYBDWorker);
		cKBF = (CheckBox) view.findViewById(R.id.chkKBF);
		cMEF = (CheckBox) view.findViewById(R.id.chkMEF);
		cEducs = (CheckBox) view.findViewById(R.id.chkEducation);
		cExemplar = (CheckBox) view.findViewById(R.id.chkExemplar);
		cLuke = (CheckBox) view.findViewById(R.id.chkLuke);
		cDeborah = (CheckBox) view.findViewById(R.id.chkDeborah);
		cOutsource = (CheckBox) view.findViewById(R.id.chkOutsource);
		cOfficeProf = (CheckBox) view.findViewById(R.id.chkProf);
		cMaster = (CheckBox) view.findViewById(R.id.chkMaster);
		cChoir = (CheckBox) view.findViewById(R.id.chkChoir);
		cCreateM = (CheckBox) view.findViewById(R.id.chkCreative);
		cNasa = (CheckBox) view.findViewById(R.id.chkNasah);
		cKidsChoir = (CheckBox) view.findViewById(R.id.chkKidsChoir);
		cKidsDance = (CheckBox) view.findViewById(R.id.chkKidsDance);
		cKidsMusic = (CheckBox) view.findViewById(R.id.chkKidsMusician);
		cJKool = (CheckBox) view.findViewById(R.id.chkPreteenChoir);
		cPreWorker = (CheckBox) view.findViewById(R.id.chkPreteenWorker);
		cPreConnect = (CheckBox) view.findViewById(R.id.chkConnectLeader);
		
		// Connectivity is checked first; when offline only the toast appears and no input is
		// validated.
		if (! ns.checkNetworkAvailability()){
        	Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
        }else{
		
			// The checks are nested, so only the first failing entry shows a message; age and
			// district are never checked and may be sent empty.
			if (txtName.getText().toString() == null || txtName.getText().toString().length()<=0){
				String res = "Please enter your name";
				Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show();
			}else{
				if (txtContact.getText().toString() == null || txtContact.getText().toString().length()<=0){
					String res = "Please enter your contact number";
					Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show();
				}else{
					if (txtEmail.getText().toString() == null || txtEmail.getText().toString().length()<=0){
						String res = "Please enter your email address";
						Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show();
					}else{
						if (!validEmail(txtEmail.getText().toString())){
							String res = "Please enter valid email address";
							Toast.makeText(getActivity().getApplicationContext(), res, Toast.LENGTH_SHORT).show();
						}else{
							// Confirmation box
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("Confirm");
							builder.setMessage("Submit this form, are you sure?");

							builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								
									// The endpoint is built from the activity's shared server
									// address plus a fixed path.
									String url = MainTabFragmentActivity.nServerAddress + "/api/iServeAPI";
									submitData dd = new submitData();
									// execute runs onPreExecute on the UI thread before the
									// request starts in the background.
									dd.execute(url);
							    	arg0.dismiss();
								}
							});

							builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			}
		}
	
	}

	// Validate email
	private boolean validEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/* Send data to server */
    private class submitData extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... arg0) {
			// Only the first argument is used; submitForm passes exactly one URL.
			String url = arg0[0];
			String retVal = "";
			HttpParams httpParameters = new BasicHttpParams();
			// The connection timeout is 3000 ms and the read timeout is 5000 ms, so a dead server
			// fails within a few seconds and ends in the exception branch.
			int timeOutConn = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			int socketTOut = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);
			
			
			try{
				// Add your data
				List<NameValuePair> valuePair = new ArrayList<NameValuePair>();
				// SignupId is always sent as an empty string.
				valuePair.add(new BasicNameValuePair("SignupId", ""));
				// Text is read at send time; the non-cancelable progress dialog keeps the user
				// from changing it while the request runs.
				valuePair.add(new BasicNameValuePair("FullName", txtName.getText().toString()));
				valuePair.add(new BasicNameValuePair("ContactNo", txtContact.getText().toString()));
				valuePair.add(new BasicNameValuePair("Email", txtEmail.getText().toString()));
				valuePair.add(new BasicNameValuePair("Age", txtAge.getText().toString()));
				valuePair.add(new BasicNameValuePair("District", txtDistrict.getText().toString()));
				
				// Booleans are sent as the literal strings "true" and "false", not as 1 or 0.
				valuePair.add(new BasicNameValuePair("IsPCDMember", cConnectMem.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsPCDLeader", cConnectLeader.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsPCDMemAsst", cMembership.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsPCDTransAsst", cTransition.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYouthLeader", cAIM.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYouthAides", cCoolAides.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYouthMedia", cMediamation.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYouthVCut", cVCut.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYouthFries", cFries.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsMMU", cMMU.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsFreedom", cFreedom.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsManUsher", cUsher.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsManCARS", cCARS.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsManUp", cManup.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYBDLeader", cKidsCG.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYBDUsher", cYBDUsher.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYBDSpotlight", cSpotlight.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsYBDWorker", cYBDWorker.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecKBF", cKBF.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecMEF", cMEF.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecEduc", cEducs.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecExemplar", cExemplar.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecLuke", cLuke.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecDeborah", cDeborah.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecOutsource", cOutsource.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecOffice", cOfficeProf.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsSpecMaster", cMaster.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsCADChoir", cChoir.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsCADCreative", cCreateM.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsCADNasah", cNasa.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsCADKidsChoir", cKidsChoir.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsCADKidsDance", cKidsDance.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsCADKIdsMusic", cKidsMusic.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsTeenAides", cJKool.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsTeenWorker", cPreWorker.isChecked()?"true":"false"));
				valuePair.add(new BasicNameValuePair("IsTeenLeader", cPreConnect.isChecked()?"true":"false"));
				
							
				httpPost.setEntity(new UrlEncodedFormEntity(valuePair));
				// Only the status line is used; the response body is never read.
				HttpResponse response = httpclient.execute(httpPost);

				// The status code becomes a string, e.g. 200 becomes "200", so onPostExecute can
				// compare it with string literals.
				retVal = String.valueOf(response.getStatusLine().getStatusCode());

			}catch(Exception ex){
				// A timeout or an encoding failure lands here; getMessage() may be null, which
				// onPostExecute then prints as "null".
				retVal = ex.getMessage();
			}
			return retVal;
		}
		
		@Override
		protected void onPostExecute(String result){
			// A fragment left while the task ran (its activity recreated) has no activity to answer in.
			if (getActivity() == null) return;
			pd.dismiss();
			// "300" means the address is already registered, "200" opens detail screen 21, and any
			// other value, e.g. "500" or an exception message, shows "Error code:500.Unable to
			// establish connection to server".
			if ("300".equals(result)){
				Toast.makeText(getActivity().getApplicationContext(), "Email address is already signed-up", Toast.LENGTH_SHORT).show();
			}else if ("200".equals(result)){
				 ((MainTabFragmentActivity)getActivity()).viewFragmentDetails(21);	
			}else{
				String s = "Error code:" + result +".Unable to establish connection to server";
				Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
			}
			
		}
		
		@Override
		protected void onPreExecute(){
			// Runs on the UI thread before doInBackground, so the spinner is visible for the whole
			// request.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Processing.....");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so back cannot hide the spinner or let a second submit start while
			// one is pending.
			pd.setCancelable(false);
			pd.show();
		}
	}
	
}
