package com.velsania.cop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velsania.cop.models.FileDownloadInfo;
import com.velsania.cop.models.FileDownloadInfo.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one song file for a list item on a background thread, shows its progress in a modal
 * dialog, and reports the final state to the IDownloadHandler.
 */
public class TopWorshipAsyncTask extends AsyncTask<Void, Integer, Void>{

	private static final String TAG = TopWorshipAsyncTask.class.getSimpleName();

	final FileDownloadInfo mInfo;	
	final File file_dir;
	final Context context;
	final Activity activity;
	final View view; //the list item displayed on the list view
	
	IDownloadHandler dh;

	ProgressDialog pd; //this is the progress dialog for each item


	String errMsg = "";
	
	public TopWorshipAsyncTask(FileDownloadInfo info, File file, Context con, Activity act, View vw) {
		mInfo = info;
		file_dir = file;
		context = con;
		activity = act;
		view = vw;
	}

	//call listener to do something like update adapter
	public void setHandlerListener(IDownloadHandler h) {
		dh = h;
	}	

	@Override
	protected Void doInBackground(Void... params) {

		Log.d(TAG, "Start dowload.."+ mInfo.getFileName());
		mInfo.setDownloadState(DownloadState.DOWNLOADING); //set the fileinfo state

		try {
			// Set the server url

			
			String server = mInfo.getFileUrl();
			// On a non-internet server the URL from the model is ignored and rebuilt from the
			// selected server address and the file name alone.
			if(!MainTabFragmentActivity.isInternetServer){	
				server = MainTabFragmentActivity.nServerAddress+ "/Mediafiles/Songs/"+mInfo.getFileName();
			}		

			URL u = new URL(server);					
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");

			c.connect();

			// Get file length 
			int lengthOfFile = c.getContentLength();
			mInfo.setFileSize(lengthOfFile);

			//local file 				
			String fn = mInfo.getFileName();			
			// The file keeps its server name under file_dir, and FileOutputStream truncates any
			// existing file of that name.
			File fl = new File (file_dir, fn);	



			FileOutputStream f = new FileOutputStream(fl);
			InputStream in = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			long total = 0; //use long to cater 2GB

			while (!isCancelled() && (len1 = in.read(buffer)) > 0) {
				total += len1; //total = total + len1
				// Whole percent, e.g. 512000 of 1024000 bytes gives 50; total is long so total *
				// 100 does not overflow int on files over about 21 MB.
				publishProgress((int) (total * 100 / lengthOfFile)); //to listener AsyncTask.onProgressUpdate
				f.write(buffer, 0, len1);
			}
			f.close();
			// A cancelled download keeps no partial file; onCancelled tells the handler.
			if (isCancelled()) {
				fl.delete();
				return null;
			}

			Log.d(TAG, "download complete.."+ mInfo.getFileName());
			mInfo.setDownloadState(DownloadState.COMPLETE);
		}
		catch (Exception ex)
		{

			// Kept for onPostExecute, which shows it on the UI thread.
			this.errMsg = ex.getMessage();			
			Log.d("download", String.valueOf(ex.getMessage()));
			mInfo.setDownloadState(DownloadState.ERROR);
		}
		return null;
	}

	/**
	 * Runs on the UI thread; pd was created in onPreExecute before doInBackground started.
	 */
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
		mInfo.setProgress(values[0]); //model
		pd.setProgress(values[0]); //progress view indicator

		Log.d("Progress", String.valueOf(mInfo.getProgress()));
	}

	protected void onPostExecute(Void results){

		if(mInfo.getDownloadState() == DownloadState.COMPLETE){
			mInfo.setIsDownloaded("1");
		}else if(mInfo.getDownloadState() == DownloadState.ERROR){
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
		}

		pd.dismiss();
		// dh is called without a check, so setHandlerListener must be called before execute.
		dh.onDownloadFinish(view, mInfo);

	}

	@Override
	protected void onCancelled() {
		mInfo.setDownloadState(DownloadState.ERROR);
		dh.onDownloadFinish(view, mInfo);
	}

	protected void onPreExecute(){

		pd = new ProgressDialog(activity);
		pd.setMessage("Dowloading File.....");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back key cannot close the dialog; only Cancel Download or completion does.
		pd.setCancelable(false);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel Download", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {	                                     
	        	
	        	// A cancelled task gets onCancelled instead of onPostExecute, which marks the
	        	// download ERROR and notifies the handler.
	        	TopWorshipAsyncTask.this.cancel(true);
	        	dialog.dismiss();	        		                
	        }
	    });
		
		pd.show();		

		mInfo.setDownloadState(DownloadState.DOWNLOADING); //set the fileinfo state

	}

}
