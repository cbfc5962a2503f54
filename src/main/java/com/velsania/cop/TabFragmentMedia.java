/*
 * Shows the Media tab: a login form for members without a stored user id, and a menu list for
 * members with one. onCreateView builds the custom action bar and fills the menu from Item rows
 * through OutlineAdapter. It then reads the "userId" entry in the activity's private preferences
 * to decide which of the two panels to hide. login() sends the typed id and password as query
 * values of a GET to the server address held by MainTabFragmentActivity, and checkLogin runs that
 * request off the UI thread. progressDialog is shared state: onPreExecute creates it and every
 * branch of onPostExecute dismisses it.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TabFragmentMedia extends Fragment {
	/**
	 * Menu rows in display order; the click listener maps each position to an action by index, so
	 * reordering or adding rows here changes what each row opens.
	 */
	ArrayList<Item> arrInfo;

	EditText userIdField;
	EditText passwordField;
	ProgressDialog progressDialog;
	ImageView imgSermonHeader;
	NetworkState networkState;
	View view ;
	/**
	 * Stays empty until a non-blank id is read from preferences in onCreateView; it is passed to
	 * ChangePassword as the "userid" extra.
	 */
	String userId = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		view  = inflater.inflate(R.layout.fragment_tab_fragment_media, container,
				false);

		imgSermonHeader = (ImageView) view.findViewById(R.id.imgSermonHeader);
		// The header image is hidden when the activity's orientation indicator equals 1 and shown
		// otherwise; focusing either login field hides it too, and a successful login shows it
		// again.
		if (MainTabFragmentActivity.orientainIndicator == 1) {
			
			imgSermonHeader.setVisibility(View.GONE);
		} else {
			
			imgSermonHeader.setVisibility(View.VISIBLE);
		}
		view.setKeepScreenOn(true);
		// Login clicks consult this before any request is attempted.
		networkState = new NetworkState(getActivity());
	      ActionBar ab =  getActivity().getActionBar();
	      
	      ab.setDisplayHomeAsUpEnabled(false);
			// The inflated view replaces the default title, and setting DISPLAY_SHOW_CUSTOM as the
			// only display option leaves just this custom view in the bar.
			View mAb = getActivity().getLayoutInflater().inflate(
					R.layout.my_action_bar_si, null);
			TextView tt = (TextView) mAb.findViewById(R.id.txtTitle);
			tt.setText("Media");
			
			ab.setCustomView(mAb);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnAbout);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					((MainTabFragmentActivity) getActivity()).viewAboutFragment();

				}
			});
			
			ImageButton btnS = (ImageButton) mAb.findViewById(R.id.btnServer);
			// The server button is hidden but keeps its listener, so making it visible is enough
			// to let it open the server list.
			btnS.setVisibility(View.INVISIBLE);
			btnS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					((MainTabFragmentActivity) getActivity()).viewServerLisFragment();

				}
			});

		final ListView  lstMenu = (ListView) view.findViewById(R.id.eventLst);
		lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Positions 0 to 3 hand a fixed number to viewFragmentDetails; position 4, the
				// "CHANGE PASSWORD" row, opens ChangePassword with the stored user id instead.
				if (position == 0) {
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(18);
				} else if (position == 1) {
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(10);
				} else if(position == 2) {
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(11);
				} else if(position == 3) {
					((MainTabFragmentActivity) getActivity()).viewFragmentDetails(12);
				} else if(position == 4) {
					Intent changeAct = new Intent(getActivity(),
							ChangePassword.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("userid", userId);
					changeAct.putExtras(bundle);
					getActivity().startActivity(changeAct);
				}
			}

		});

    	arrInfo = new ArrayList<Item>();
    	 arrInfo.add(new Item("VIDEOS", "", R.drawable.icons_videos));
		 arrInfo.add(new Item("CONNECT GROUP MATERIAL", "", R.drawable.icon_connect_group));
		 arrInfo.add(new Item("TOP 40 SONGS", "", R.drawable.icon_songs));
		 	 
		 arrInfo.add(new Item("CHILDREN REVIEW SHEET", "", R.drawable.icon_children));
		 arrInfo.add(new Item("CHANGE PASSWORD", "", R.drawable.icon_connect_s));
		
		OutlineAdapter arrAdapter = new OutlineAdapter(
				getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo);
		
		lstMenu.setAdapter(arrAdapter);
		
		userIdField = (EditText) view.findViewById(R.id.txtUserId);
		passwordField = (EditText) view.findViewById(R.id.txtPassword);
		
		userIdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	imgSermonHeader.setVisibility(View.GONE);
            }
        });
		passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	imgSermonHeader.setVisibility(View.GONE);
            }
        });
		
		Button btnLog = (Button) view.findViewById(R.id.btnLogin);
		btnLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a network the login form is hidden and the menu list shown, even though
				// no login has happened; with a network, login() validates the fields and starts
				// the request.
				if (networkState.checkNetworkAvailability() == false){
					Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
					
					ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollv);
					scrollView.setVisibility(View.GONE);
					
					
					lstMenu.setVisibility(View.VISIBLE);
					
				} else{
					login();
				}
					
				
				
			}
			
			
		});
		
		// Set only when preferences hold a non-blank user id; it decides below whether the sign-up
		// and forgot-password links get listeners.
		boolean isLogin = false;
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		
		// Three cases: no "userId" key, or a value that is blank after trimming, hides the menu
		// list and leaves the login form; any other value hides the login form and keeps the menu.
		if ( prefs.contains("userId")) {
			
			userId = prefs.getString("userId", "").trim();
			if (userId.equals("")){
				ListView lstMenu1 = (ListView) view.findViewById(R.id.eventLst);
				lstMenu1.setVisibility(View.GONE);
			} else{
				ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollv);
				scrollView.setVisibility(View.GONE);
				isLogin = true;
			}
			
			
		} else{
			ListView lstMenu1 = (ListView) view.findViewById(R.id.eventLst);
			lstMenu1.setVisibility(View.GONE);
		}
		
		// When the user is already logged in these links sit in the hidden login panel, so no
		// listeners are attached.
		if (isLogin == false){
			TextView txtSignup = (TextView) view.findViewById(R.id.txSignUpHere);
			txtSignup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent registerAct = new Intent(getActivity(),
							Register.class);
					getActivity().startActivity(registerAct);

				}
			});
			
			TextView txtForgot = (TextView) view.findViewById(R.id.txtForgot);
			txtForgot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent forgotAct = new Intent(getActivity(),
							ForgotPassword.class);
					getActivity().startActivity(forgotAct);

				}
			});
		}

		

		
		return view;
	}
	
	/**
	 * Checks the user id and then the password, showing a toast for the first one that is empty,
	 * before any network work starts.
	 */
	private void login(){
		
		
		
		// An empty field fails the length check; a field holding only spaces passes it, since
		// nothing is trimmed here.
		if (userIdField.getText().toString() != null && userIdField.getText().toString().length() > 0){
			
			if (passwordField.getText().toString() != null && passwordField.getText().toString().length() > 0){
				// The password is handed to ChangePassword.keepPassword before the server has
				// answered, so it is kept whether or not this login succeeds.
				ChangePassword.keepPassword(getActivity(), passwordField.getText().toString());
				
				// query values are encoded so characters like '&' or '#' cannot break the request
				String url = MainTabFragmentActivity.nServerAddress +  "/api/Members/LoginMember?userId=" + Uri.encode(userIdField.getText().toString())  + "&userPassword=" + Uri.encode(passwordField.getText().toString());
				
				// A new task is built on each attempt, because an AsyncTask instance can be
				// executed only once.
				checkLogin cl = new checkLogin();
				cl.execute(url);
			} else{
				
				Toast.makeText(getActivity().getApplicationContext(), "Please enter your password", Toast.LENGTH_SHORT).show();
			}				
			
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "Please enter your username", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.tab_events, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case R.id.optionSettings: {
			
			((MainTabFragmentActivity) getActivity()).viewServerLisFragment();
			break;
		}
		
		case R.id.companyinfo: {
			
			((MainTabFragmentActivity) getActivity()).viewAboutFragment();
			break;
		}
		}
		
		// Both handled items still fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	} 
	
	/**
	 * Binds each Item to a listview_item row with an icon, a title and contents; a recycled row is
	 * reused without inflating again.
	 */
	private class OutlineAdapter extends ArrayAdapter<Item> {
		 
        private ArrayList<Item> items;
 
        public OutlineAdapter(Context context, int textViewResourceId, ArrayList<Item> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_item, parent, false);
            }
 
            Item item = items.get(position);
            if (item != null) {
 
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView contents = (TextView) v.findViewById(R.id.contents);
                ImageView imgv = (ImageView) v.findViewById(R.id.img);
                Resources res = getResources();
				// Resolves the resource id stored in the Item; for example, the third row resolves
				// R.drawable.icon_songs.
				Drawable drw = res.getDrawable( item.getDrawable() );
				imgv.setImageDrawable(drw);
                title.setText(item.getTitle());
                contents.setText(item.getContents());
 
            }
 
            return v;
        }
 
    }
	
	/**
	 * Holds one menu row: label, secondary text (empty for every row built here) and icon resource
	 * id.
	 */
	private class Item {
		String strTitle, strContent;
		
        int drawableId;
        
        
        public Item(String title, String content, int drawableId) {
        	this.strTitle = title;
        	this.strContent = content;
            this.drawableId = drawableId;
        }
        
        String getTitle() {
            return strTitle;
        }
        
        String getContents() {
            return strContent;
        }
        
        int getDrawable() {
            return drawableId;
        }
    }

	/**
	 * Runs the login GET off the UI thread and reports only the HTTP status code; the response
	 * body is not read.
	 */
	private class checkLogin extends AsyncTask<String, Void, Integer>{

			protected Integer doInBackground(String... urls){
				// Stays 0 when execute throws, for example on a timeout or an unknown host, and
				// onPostExecute treats 0 like a 400 or 500.
				int ret = 0;
				String url = urls[0];
				
				HttpParams httpParameters = new BasicHttpParams();
				// A connection attempt gives up after 3000 ms, and a connected socket waiting for
				// data gives up after 5000 ms; either timeout throws and leaves ret at 0.
				int timeOutConn = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
				int socketTOut = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
				
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response;
				try {
					response = httpclient.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					ret = statusLine.getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
					
					
				} 
				
				
				return ret;
			}
			
			protected void onPostExecute(Integer result){
				
				// Only status 200 counts as a successful login; the id saved here is what the next
				// onCreateView reads to skip the login form, and the activity is then asked to
				// change to "Tab3".
				if (result == 200){
					
					progressDialog.dismiss();
					
					imgSermonHeader.setVisibility(View.VISIBLE);
					
					SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("userId", userIdField.getText().toString() );
					editor.commit();
					((MainTabFragmentActivity) getActivity()).onTabChanged("Tab3");
					
				} else if (result == 400 || result == 500 || result == 0){
					// Statuses 400, 500 and 0 are reported as a connection error; any other code,
					// such as 401 or 404, falls through to the invalid-credentials toast.
					progressDialog.dismiss();
					Toast.makeText(getActivity().getApplicationContext(), String.valueOf(result) + ": " + "Connection Error", Toast.LENGTH_SHORT).show();
				} else{
					
					progressDialog.dismiss();
	            	Toast.makeText(getActivity().getApplicationContext(), String.valueOf(result) + ": " + "Invalid username/password", Toast.LENGTH_SHORT).show();
					
				}
				
				
				
			}
			
			/**
			 * Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it
			 * stays up until onPostExecute dismisses it.
			 */
			protected void onPreExecute(){
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Logging in.....");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
				
			}
		}
}
