/*
 * Lists children review sheets kept in the local SQLite store and fills that store from the server
 * with the current month's sheet list. onCreateView sets up a custom action bar and creates the
 * /Pdf folder on external storage. It then either calls getContents at once or starts a
 * downloadData task, whose onPostExecute calls getContents. The refresh button follows the same
 * path but always clears the list and fetches again when the network is up. getContents rebuilds
 * the static arrIds and arrInfo lists from the database and hands arrInfo and fileDir to
 * ChildrenReviewListAdapter.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.FileDownloadInfo;
import com.velsania.cop.models.ReviewSheet;

import java.io.File;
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

public class ChildrenReviewSheet extends Fragment{

	NetworkState ns;
	
	View view;
	
	File fileDir;
	File rootDir = Environment.getExternalStorageDirectory();
	/**
	 * The progress bar, the id and info lists, the no-contents text and the running task are
	 * static, so they are shared across instances and each onCreateView replaces them.
	 */
	public static ProgressBar progStat;
	
	public static ArrayList<FileDownloadInfo> arrInfo;
	boolean bRequestFinished;
	public static ArrayList<String> arrIds;
	public static TextView txtNoContents;
	/**
	 * Holds the latest download task, so the back button can cancel it and onPostExecute can check
	 * whether it was cancelled.
	 */
	public static ChildrenReviewSheet.downloadData dd;
	MySQLiteHelper db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, container, false);
	
		// getContents closes this helper after every read.
		db = new MySQLiteHelper(getActivity());
		bRequestFinished=false;
		arrIds = new ArrayList<String>();
	    arrInfo = new ArrayList<FileDownloadInfo>();
		// The folder name is appended to the external storage root, giving <root>/Pdf, and the
		// result is kept in fileDir for the adapter.
		checkAndCreateDirectory("/Pdf");
		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		
		  LayoutInflater mInflater = getActivity().getLayoutInflater();
	      View mAb = mInflater.inflate(R.layout.my_actionbar_noabout, null);
		  TextView txtTitle = (TextView)mAb.findViewById(R.id.txtTitle);
		  txtTitle.setText("Children Review Sheet");
		  
	      ab.setCustomView(mAb);
	      ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	      txtNoContents = (TextView)view.findViewById(R.id.txtNoContents);
	      progStat = (ProgressBar)view.findViewById(R.id.progStatus_1);
	      ns = new NetworkState(getActivity());
	    
		  progStat.setVisibility(View.VISIBLE);  
	      ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
	      btn.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v){
	        	  	((MainTabFragmentActivity)getActivity()).switchBackFragments("Tab3");
	        	  	// cancel(true) may interrupt the worker thread, and a cancelled AsyncTask runs
	        	  	// onCancelled instead of onPostExecute, so the list is not rebuilt afterwards.
	        	  	if (dd != null)
   			    		dd.cancel(true);
	          }
	      });
	      
	      ImageButton btnR = (ImageButton) mAb.findViewById(R.id.btnRefresh);
	      btnR.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v){
	        	  	// Without a network the stored sheets are shown again instead of being
	        	  	// fetched.
	        	  	if (!ns.checkNetworkAvailability()) {
				      Toast toast = Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT);
				      toast.show();
				      getContents();
				      
					}
					else
					{
						// The lists are emptied and the adapter detached, so the progress bar
						// shows alone until onPostExecute rebuilds the list.
						arrIds.clear();
					    arrInfo.clear();
					    ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
					    lstResults.setAdapter(null);
					    progStat.setVisibility(View.VISIBLE);
					    lstResults.setVisibility(View.GONE);
			     	    txtNoContents.setVisibility(View.GONE);
						Calendar cal = Calendar.getInstance();
						// Calendar.MONTH counts from zero, so the +1 is needed: March reads as 2
						// and is sent as mon=3.
						int mon = cal.get(Calendar.MONTH) + 1;
						int yr = cal.get(Calendar.YEAR);
						String url = MainTabFragmentActivity.nServerAddress + "/api/ReviewSheetAPI/GetReviewSheetListByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
						dd = new downloadData();
						dd.execute(url);
						lstResults.requestFocus();
					}
	          }
	      });
	      
	      ListView lstResults = (ListView) view.findViewById(R.id.sermonList);
	      
	      lstResults.requestFocus();
	      lstResults.setVisibility(View.GONE);
	      
	      if (!ns.checkNetworkAvailability()) {
		      Toast toast = Toast.makeText(getActivity().getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT);
		      toast.show();
		      getContents();
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				int mon = cal.get(Calendar.MONTH) + 1;
				int yr = cal.get(Calendar.YEAR);
				String url = MainTabFragmentActivity.nServerAddress + "/api/ReviewSheetAPI/GetReviewSheetListByMonth?serverId=" + MainTabFragmentActivity.nSelServerId + "&mon=" + String.valueOf(mon) + "&yr=" + String.valueOf(yr);
				
				// The server is contacted here only when no review sheet is stored yet. Otherwise
				// stored rows are shown, and sheets posted later arrive only through the refresh
				// button.
				if (db.getAllReviewSheet().isEmpty() || db.getAllReviewSheet() == null) {			
					
					dd = new downloadData();
					dd.execute(url);
				}
				else
					getContents();
			}
	        
		  
		 
		return view;
	}
	
	/**
	 * Fetches the current month's sheet list on a worker thread and adds sheets not yet stored to
	 * the database. It returns "1" once at least one array element has been handled, and also
	 * when the fetch fails, so the stored sheets are shown again. An empty array returns "", and
	 * then nothing on screen changes.
	 */
	private class downloadData extends AsyncTask<String, Void, String> {
	    String ret ="";
	    @Override
	    protected String doInBackground(String... urls) {
	    	
	        String url = urls[0];
	     
	        HttpParams httpParameters = new BasicHttpParams();
	        // The connect timeout is 3 s and the read timeout 5 s. A timeout throws into the catch
	        // block, which still returns "1".
	        int timeOutConn = 3000;
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConn);   
	        int socketTOut = 5000;
	        HttpConnectionParams.setSoTimeout(httpParameters, socketTOut);
	        
	        HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity r_entity = response.getEntity();

				String jsonString = EntityUtils.toString(r_entity);
				
				JSONArray jArray = new JSONArray(jsonString);
				
				for (int i = 0; i < jArray.length(); i++) {	
					String sFileName = "";
					Integer fz =0;
					String sUrl ="";
					JSONObject jObj = jArray.getJSONObject(i);
					
					// PostedDate must match yyyy-MM-dd'T'HH:mm:ss. Any other form throws, which
					// ends the loop, but sheets added before that element stay stored.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());		
					Date tdate = formatter.parse(jObj.getString("PostedDate"));
							
					// A null SheetFile leaves both the URL and the file name empty. The name is
					// the text after the last '/', so ".../docs/a.pdf" gives "a.pdf", and a URL
					// without '/' is kept whole because -1 + 1 is 0.
					if (!jObj.isNull("SheetFile")) {
						sUrl = jObj.getString("SheetFile");
						sFileName = sUrl.substring(sUrl.lastIndexOf('/')+1, sUrl.length());						
					}
					
					// Ids already stored are skipped, so repeated fetches do not add duplicates.
					// New rows start with download flag "0" and file size 0.
					if (!db.CheckReviewSheetIfSynched(jObj.getString("Id")))
					{
						
						db.addMaterial(new ReviewSheet(jObj.getString("Id"), tdate, jObj.getString("Title"), jObj.getString("ServerId"), sUrl, "0", sFileName, fz));
					}
					
					ret = "1";
				}	
				
				} catch (Exception e) {
					
					e.printStackTrace();
					ret = "1";
				}
	        
	        return ret;
	    }

	    @Override
	    protected void onPostExecute(String result) {

	    	if (result.equals("1"))
	    	{
	    		// dd refers to the latest task; the list is rebuilt only while that task has not
	    		// been cancelled.
	    		if (dd != null) {
	    		     if (!dd.isCancelled())
	    		     {
	    		    	 getContents();
	    		         dd.cancel(false);
	    		     }
	    		} else {
	    			getContents();
	    		}
	    		
	    	}
	    }
	}
	
	 /**
	  * The result of mkdirs is not checked, and fileDir is set whether or not the folder exists.
	  */
	 private void checkAndCreateDirectory(String dirName){
		    File new_dir = new File( rootDir + dirName );
		    if( !new_dir.exists() )
		    {
		        new_dir.mkdirs();
		    }
		    fileDir = new_dir;	
	}	
	
	private void getContents(){

		try {
			// Both static lists are emptied first, so repeated calls do not append duplicates.
			arrIds.clear();
			arrInfo.clear();
			
			List<ReviewSheet> lmat = db.getAllReviewSheet();
			
			for (ReviewSheet s : lmat) {
				arrIds.add(s.getId());
				// Dates are shown as, for example, "Mar 05, 2014", in the device locale.
				SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());						
				String dt = dispformatter.format(s.getPostedDate());
				
				String title = s.getTitle();
								
				arrInfo.add(new FileDownloadInfo(s.getId(), title, dt, s.IsDownloaded,  s.getSheetFile(), s.getFilename(), s.getFileSize(), "",""));			
			}
			ListView lstResults = (ListView) view.findViewById(R.id.sermonList);			
			if (null == arrInfo)
				return;
			ChildrenReviewListAdapter arrAdapter = new ChildrenReviewListAdapter(getActivity().getApplicationContext(), R.layout.sermon_list, arrInfo, fileDir, getActivity());
			
			lstResults.setAdapter(arrAdapter);
			
			progStat.setVisibility(View.GONE);
			
			// With no stored sheets the list stays hidden and the no-contents text shows instead.
			if (lmat.size() > 0)
				lstResults.setVisibility(View.VISIBLE);
			else
				ChildrenReviewSheet.txtNoContents.setVisibility(View.VISIBLE);
			
			db.close();
		}
		catch (Exception ex)
		{
			// An exception is only printed, leaving the progress bar and list as they were.
			ex.printStackTrace();
		}

	}
}
