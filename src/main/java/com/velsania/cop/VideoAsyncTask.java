/*
 * Downloads one video file into file_dir on a background thread, with a cancellable progress
 * dialog, and reports the result to an IDownloadHandler. When
 * MainTabFragmentActivity.isInternetServer is false, the URL is rebuilt from the server address, a
 * folder chosen by FILETYPE and the file name; otherwise the stored file URL is used. onPreExecute
 * shows the dialog, doInBackground streams the file in 1 KB chunks and publishes a percentage, and
 * onPostExecute or onCancelled records the outcome and calls onDownloadFinish. setHandlerListener
 * must be called before execute, because both completion paths call dh without a null check.
 */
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

public class VideoAsyncTask extends AsyncTask<Void, Integer, Void> {

	
	private static final String TAG = VideoAsyncTask.class.getSimpleName();

	final FileDownloadInfo mInfo;	
	final File file_dir;
	final Context context;
	final View view;
	final FILETYPE filetpe;
	IDownloadHandler dh;

	ProgressDialog pd; //this is the progress dialog for each item
	final Activity activity;
	String errMsg;
	
	/**
	 * File Type Downloadable
	 *
	 */
	public enum FILETYPE{
		/**
		 * CONNECT_DVD selects the ConnectVideo server folder; SPECIAL_VIDEO and any other value
		 * select SpecialVideo.
		 */
		CONNECT_DVD,
		SPECIAL_VIDEO
	};
	
	public VideoAsyncTask(FileDownloadInfo info, File file, Context con, FILETYPE tpe, Activity act, View vw) {
		mInfo = info;
		file_dir = file;
		context = con;
		filetpe = tpe;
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
			
			String server = mInfo.getFileUrl();
			if(!MainTabFragmentActivity.isInternetServer){
				
				String fileType = ""; 
				if(filetpe == FILETYPE.CONNECT_DVD)
					fileType = "ConnectVideo";
				else
					fileType = "SpecialVideo";
				
				// A file "talk.mp4" with CONNECT_DVD gives <server
				// address>/Mediafiles/ConnectVideo/talk.mp4.
				server = MainTabFragmentActivity.nServerAddress+ "/Mediafiles/" + fileType + "/" + mInfo.getFileName();
				
			}			

			URL u = new URL(server);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");

			c.connect();

			// Get file length 
			int lengthOfFile = c.getContentLength();
			// getContentLength returns -1 when the server sends no length.
			mInfo.setFileSize(lengthOfFile);

			//local file 				
			String fn = mInfo.getFileName();			
			File fl = new File (file_dir, fn);			

			FileOutputStream f = new FileOutputStream(fl);
			InputStream in = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			long total = 0; //use long to cater 2GB

			// The loop ends on cancel or when read returns -1 at end of stream; cancel is checked
			// before each read.
			while (!isCancelled() && (len1 = in.read(buffer)) > 0) {
				total += len1; //total = total + len1
				// The percentage uses long arithmetic: 512000 of 1024000 bytes gives 51200000 /
				// 1024000 = 50. A length of 0 throws ArithmeticException into the catch, and -1
				// yields negative values.
				publishProgress((int) (total * 100 / lengthOfFile)); 			
				f.write(buffer, 0, len1);
			}
			// The stream is closed before a cancelled file is deleted.
			f.close();
			// A cancelled download keeps no partial file; onCancelled tells the handler.
			if (isCancelled()) {
				fl.delete();
				return null;
			}

			// This is reached only when the loop ran to the end of the stream without a cancel.
			mInfo.setDownloadState(DownloadState.COMPLETE);
		}
		catch (Exception ex)
		{

			Log.d("download", String.valueOf(ex.getMessage()));
			errMsg = ex.getMessage();
			mInfo.setDownloadState(DownloadState.ERROR);
		}
		return null;
	}

	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
		pd.setProgress(values[0]); //progress view indicator
		mInfo.setProgress(values[0]); //model

		Log.d("Progress", String.valueOf(mInfo.getProgress()));
	}

	protected void onPostExecute(Void results){

		if(mInfo.getDownloadState() == DownloadState.COMPLETE){
			mInfo.setIsDownloaded("1");
		}else if(mInfo.getDownloadState() == DownloadState.ERROR){
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			// After a failure the downloaded flag is reset to "0" so the item is not recorded as
			// downloaded.
			mInfo.setIsDownloaded("0");
		}

		pd.dismiss();
		dh.onDownloadFinish(view, mInfo);

	}

	@Override
	protected void onCancelled() {
		// A cancelled task gets this call instead of onPostExecute; the dialog has already been
		// dismissed by its Cancel button.
		mInfo.setDownloadState(DownloadState.ERROR);
		dh.onDownloadFinish(view, mInfo);
	}

	protected void onPreExecute(){

		// Any failure while building or showing the dialog is only printed, and the task still
		// runs.
		try{
			
			pd = new ProgressDialog(activity);		
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setIcon(R.drawable.video_32);
			pd.setTitle("Downloading File.....");
			pd.setMessage(mInfo.getTitle());
			pd.setCancelable(false);
			
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel Download", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// A cancelled task gets onCancelled instead of onPostExecute, which marks
					// the download ERROR and notifies the handler.
					VideoAsyncTask.this.cancel(true);
					dialog.dismiss();

				}
			});		

			pd.show();
			mInfo.setDownloadState(DownloadState.DOWNLOADING); //set the fileinfo state

		}catch(Exception ex){
			
			ex.printStackTrace();
		}
	}
}
