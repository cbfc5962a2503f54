/*
 * Shows a list of pastor questions and answers from the local SQLite store, and refreshes it from
 * the server when the network is up. onCreateView builds the custom action bar and the list. It
 * then either reads the cache through getContents or, when the cache is empty or refresh is
 * tapped, starts downloadData. That task writes each downloaded row into the database, and its
 * onPostExecute calls getContents. getContents fills arrIds and arrInfo in step, so one list
 * position indexes both, and a tap stores the matching Id in MainTabFragmentActivity.sAskPastorId
 * before switching fragments.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.PastorQA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

public class AskPastor extends Fragment {
	View view;
	MySQLiteHelper db;	
	ProgressBar progStat;
	boolean bRequestFinished;
	TextView txtNoContents;
	/**
	 * Server Ids of the listed questions, kept parallel to arrInfo so that list position i maps to
	 * arrIds.get(i).
	 */
	ArrayList<String> arrIds;
	NetworkState ns;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ask_pastor_list, container,
				false);

		db = new MySQLiteHelper(getActivity());
		bRequestFinished=false;
		arrIds = new ArrayList<String>();
		arrInfo = new ArrayList<Item>();

		ActionBar ab = getActivity().getActionBar();

		ab.setDisplayHomeAsUpEnabled(false);

		View mAb = getActivity().getLayoutInflater().inflate(
				R.layout.my_actionbar_noabout, null);
		TextView tt = (TextView) mAb.findViewById(R.id.txtTitle);
		tt.setText("Ask the Pastor");
		ab.setCustomView(mAb);

		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		txtNoContents=(TextView)view.findViewById(R.id.txtNoContents_4);
		progStat = (ProgressBar) view.findViewById(R.id.progStatus_4);
		ns= new NetworkState(getActivity());
		progStat.setVisibility(View.VISIBLE);

		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainTabFragmentActivity) getActivity())
						.viewFragmentDetails(25);
			}
		});

		ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
		btnR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Offline, refresh falls back to what is already cached. Online, it empties both
				// lists and detaches the adapter first, so stale rows vanish while the progress
				// bar shows during the download.
				if(!ns.checkNetworkAvailability()){
					Toast.makeText(getActivity().getApplicationContext(),"No network/internet connection",Toast.LENGTH_SHORT).show();
					getContents();
				}else{
					arrIds.clear();
					arrInfo.clear();
					
					ListView lstResults = (ListView) view
							.findViewById(R.id.sermonList);
					
					lstResults.setAdapter(null);				
					progStat.setVisibility(View.VISIBLE);
					lstResults.setVisibility(View.GONE);
					txtNoContents.setVisibility(View.GONE);
					
					// The request covers only the current month. Calendar.MONTH is zero-based, so
					// in March it gives 2 and mon becomes 3.
					Calendar cal = Calendar.getInstance();
					int mon= cal.get(Calendar.MONTH)+1;
					int yr= cal.get(Calendar.YEAR);
					
					String url=MainTabFragmentActivity.nServerAddress +"/api/AskThePastorAPI/GetQAList?userId="+
										MainTabFragmentActivity.userId+"&mon="+String.valueOf(mon)+"&yr="+String.valueOf(yr);
					downloadData dd=new downloadData();
					dd.execute(url);					
					lstResults.requestFocus();
				}

			}
		});
		// If wiring the ask button or the mode check throws, the activity's switchBackFragments is
		// called with "Tab1" instead of leaving this screen half built.
		try {
			Button btn1 = (Button) view.findViewById(R.id.btnAskP);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((MainTabFragmentActivity) getActivity())
							.viewFragmentDetails(17);
				}
			});
			// In answer mode the pastor replies instead of asking
			if (AskThePastorMain.isQuestion == 1){
				btn1.setVisibility(View.GONE);
				tt.setText("Answer of the Pastor");
			}
		} catch (Exception ex) {
			((MainTabFragmentActivity) getActivity()).switchBackFragments("Tab1");
			
		}

		ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
		lstResults.setVisibility(View.GONE);
		lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Indexing arrIds by the row position is valid because getContents adds to arrIds
				// and arrInfo in the same loop iteration.
				MainTabFragmentActivity.sAskPastorId = arrIds.get(position);
				((MainTabFragmentActivity) getActivity())
				.viewFragmentDetails(23);
			}
		});

		if(!ns.checkNetworkAvailability()){
			Toast.makeText(getActivity().getApplicationContext(),"No network/internet connection",Toast.LENGTH_SHORT).show();
			getContents();
		}else{
			// Builds the same current-month URL as the refresh button.
			Calendar cal = Calendar.getInstance();
			int mon= cal.get(Calendar.MONTH)+1;
			int yr= cal.get(Calendar.YEAR);
			
			String url=MainTabFragmentActivity.nServerAddress +"/api/AskThePastorAPI/GetQAList?userId="+
								MainTabFragmentActivity.userId+"&mon="+String.valueOf(mon)+"&yr="+String.valueOf(yr);
			
			// Download only when nothing is cached locally
			if (db.getAllPastorQA().isEmpty()) {
				downloadData dd=new downloadData();
				dd.execute(url);	
			} else{
				getContents();
			}	
			
			lstResults.requestFocus();
		}
		return view;
	}


	/**
	 * Rebuilds the list from every cached PastorQA row rather than from a download result, so it
	 * serves both the offline path and the end of downloadData. Each row's title is the question,
	 * and its subtitle is the member name, a comma, and the posted date in the pattern "MMM dd,
	 * yyyy".
	 */
	private void getContents() {
		arrIds.clear();
		arrInfo.clear();
		ArrayList<String[]> arr = new ArrayList<String[]>();
		List<PastorQA> lmat = db.getAllPastorQA();
		for (PastorQA s : lmat) {
			arrIds.add(s.getId());
			SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy",java.util.Locale.getDefault());
			String dt=dispformatter.format(s.getPostedDate());
			String title=s.getQuestion();
			String sMember=s.getMemberName();
			arrInfo.add(new Item(title,sMember+ ", "+dt));
		}
		
		// The adapter is set even when there are no rows, and the progress bar is hidden either
		// way. Then either the list or the empty-state text becomes visible, chosen by whether
		// lmat has any entries.
		try {
			ListView lstResults = (ListView) view
					.findViewById(R.id.sermonList);
			if (arrInfo != null) {
				NewsListAdapter arrAdapter = new NewsListAdapter(getActivity().getApplicationContext(),
						R.layout.sermon_list, arrInfo);
				
				lstResults.setAdapter(arrAdapter);
				progStat.setVisibility(View.GONE);
				if (lmat.size() >0) {
					lstResults.setVisibility(View.VISIBLE);
				}else{
					txtNoContents.setVisibility(View.VISIBLE);
				}
				
			}
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Display rows for the list. getContents fills it alongside arrIds, and it is handed to
	 * NewsListAdapter as its backing list.
	 */
	ArrayList<Item> arrInfo ;
	/**
	 * One list row: the question as title, and "member, date" as the second line.
	 */
	private class Item {
		String strTitle;
		String strContent;
		public Item(String title, String contents) {
			strTitle = title;
			strContent = contents;
		}
		String getTitle() {
			return strTitle;
		}
		String getContents() {
			return strContent;
		}
	}
	
	/**
	 * Renders each Item into a fragment_ask_pastor row, reusing convertView when given. items
	 * refers to the same list object as arrInfo, so clearing arrInfo also empties the adapter's
	 * data.
	 */
	private class NewsListAdapter extends ArrayAdapter<Item> {
		private ArrayList<Item> items;
		public NewsListAdapter(Context context, int textViewResourceId,
				ArrayList<Item> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) AskPastor.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.fragment_ask_pastor, parent, false);
			}
			Item item = items.get(position);
			if (item != null) {
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView contents = (TextView) v.findViewById(R.id.contents);
				ImageView imgv=(ImageView)v.findViewById(R.id.img);
				// Every row shows the same microphone icon.
				Drawable drw = getResources().getDrawable(R.drawable.icon_microphone);
				imgv.setImageDrawable(drw);
				title.setText(item.getTitle());
				contents.setText(item.getContents());
				// Odd positions get a light grey background and even ones white, which stripes the
				// list. Both branches set a colour, so a recycled view never keeps the previous
				// row's shade.
				if (position % 2 == 1) {
					v.setBackgroundColor(Color.parseColor("#f2f2f2"));
				} else 
					v.setBackgroundColor(Color.WHITE);
				
			}
			return v;
		}
	}
	
	  /**
	   * Fetches the question list on a background thread and stores it. doInBackground always
	   * returns null, and onPostExecute reloads the list from the database rather than from the
	   * response.
	   */
	  private class downloadData extends AsyncTask<String, Void, String> {
		  
			@Override
			protected String doInBackground(String... params) {
			  HttpParams httpParameters=new BasicHttpParams();
			  String url=params[0];
			  
			  // Allows 3 seconds to connect and 5 seconds of socket inactivity. A timeout lands in
			  // the catch, and onPostExecute still shows whatever is cached.
			  int timeOutConn=3000;
			  HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);
			  
			  int socketTOut=5000;
			  HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
			  
			  HttpClient httpclient = new DefaultHttpClient(httpParameters);
			  HttpGet httpGet = new HttpGet(url);
				 
			  String jsonString=null;
			  try {
				  HttpResponse response = httpclient.execute(httpGet);
				   HttpEntity r_entity = response.getEntity();
				   jsonString = EntityUtils.toString(r_entity);
				  
				  // Expects a JSON array of objects with Id, UserId, MemberName, PostedDate and
				  // Question. A missing key throws and ends the loop, leaving the rows already
				  // stored in place.
				  JSONArray jArray = new JSONArray(jsonString);
				  for (int i=0; i < jArray.length(); i++){
						String dtA="";
						String ans="";
					  JSONObject jObj = jArray.getJSONObject(i);
					  // PostedDate is parsed into a Date, while AnswerDate is kept as the raw
					  // string. A null Answer or AnswerDate becomes an empty string.
					  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",java.util.Locale.getDefault());
					  Date tdate = formatter.parse(jObj.getString("PostedDate"));
					  if(!jObj.isNull("AnswerDate")){dtA=jObj.getString("AnswerDate");}
					  if(!jObj.isNull("Answer")){ans=jObj.getString("Answer");}
					  					  
					  // Deleting by Id before inserting makes a repeated download replace a row
					  // rather than add a duplicate.
					  db.DeleteQA(jObj.getString("Id"));
					  db.addPastorQA(new PastorQA(jObj.getString("Id"),jObj.getString("UserId"),jObj.getString("MemberName"),tdate,jObj.getString("Question"),ans,dtA));
				  }
		        } catch(Exception e){
		        	e.printStackTrace();
		        }
			    
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread, so the list views can be touched here.
				getContents();
			}

		    }

}
