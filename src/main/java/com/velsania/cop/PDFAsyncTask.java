/*
 * Downloads one file described by a FileDownloadInfo into a given directory behind a cancellable
 * progress dialog, reporting state on the info object and to an IDownloadHandler. onPreExecute
 * shows the dialog, and doInBackground streams the bytes and sets COMPLETE or ERROR. Then
 * onPostExecute or onCancelled hands the info to the handler, so setHandlerListener must be called
 * before execute. When the activity's isInternetServer flag is false, the URL is rebuilt from the
 * server address, a folder chosen by file type, and the file name.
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFAsyncTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = PDFAsyncTask.class.getSimpleName();
	final FileDownloadInfo mInfo;
	final File file_dir;
	final Context context;
	ProgressDialog pd;
	final FILETYPE filetpe;
	final Activity activity;
	final View view;
	IDownloadHandler dh;
	String errMsg;

	public enum FILETYPE {
		CONNECT_GROUP, REVIEW_SHEET, FOR_THE_YOUTH,
	}

	public PDFAsyncTask(FileDownloadInfo info, File file, Context con,
			FILETYPE tpe, Activity act, View vw) {
		this.mInfo = info;
		this.file_dir = file;
		this.context = con;
		this.filetpe = tpe;
		this.activity = act;
		this.view = vw;
	}
	public void setHandlerListener(IDownloadHandler h){
		dh = h;
	}
	/**
	 * Resolves name against dir and throws IOException unless the canonical result lies strictly
	 * under the canonical dir. Names that climb out with "..", absolute paths, and the dir itself
	 * are all rejected. A null dir uses the working directory as its base.
	 */
	private static File resolveInsideDir(File dir, String name) throws IOException {
		File base = (dir == null ? new File("") : dir).getCanonicalFile();
		File target = new File(dir, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	@Override
	protected Void doInBackground(Void... params) {
		Log.d(TAG, "Start dowload.." + this.mInfo.getFileName());
		mInfo.setDownloadState(DownloadState.DOWNLOADING);
		try {
			int count;
			String server = mInfo.getFileUrl();
			if (!MainTabFragmentActivity.isInternetServer) {
				String fileType;
				if (filetpe == FILETYPE.CONNECT_GROUP) {
					fileType = "ConnectMaterial";
				} else if (filetpe == FILETYPE.REVIEW_SHEET) {
					fileType = "ReviewSheet";
				} else {
					fileType = "ForYouth";
				}
				server = MainTabFragmentActivity.nServerAddress + "/Mediafiles/"
						+ fileType + "/" + mInfo.getFileName();
			}
			URL u = new URL(server);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			// Used as the denominator for percent progress; for example, 51200 bytes read of
			// 102400 publishes 50.
			int lengthOfFile = c.getContentLength();
			mInfo.setFileSize(lengthOfFile);
			String fn = mInfo.getFileName();
			File fl = resolveInsideDir(file_dir, fn);
			FileOutputStream f = new FileOutputStream(fl);
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[1024];
			long total = 0;
			// The loop stops on cancellation or at end of stream. The percent is computed on a
			// long before the cast, so total * 100 does not overflow an int.
			while (!isCancelled() && (count = in.read(buffer)) > 0) {
				total += count;
				publishProgress((int) ((total * 100) / lengthOfFile));
				f.write(buffer, 0, count);
			}
			
			f.close();
			// A cancelled download keeps no partial file; onCancelled tells the handler.
			if (isCancelled()) {
				fl.delete();
				return null;
			}
			Log.d(TAG, "download complete.." + this.mInfo.getFileName());
			mInfo.setDownloadState(DownloadState.COMPLETE);

		} catch (Exception ex) {
			Log.d("download", String.valueOf(ex.getMessage()));
			// onPostExecute shows this message as a toast.
			errMsg = ex.getMessage();
			mInfo.setDownloadState(DownloadState.ERROR);

		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		this.mInfo.setProgress(values[0]);
		// pd already exists because onPreExecute runs before any progress can be published.
		pd.setProgress(values[0]);
		Log.d("Progress", String.valueOf(mInfo.getProgress()));
		
	}

	@Override
	protected void onPostExecute(Void results) {
		// Only a completed download is marked downloaded with "1". In every outcome that reaches
		// this method, the dialog is dismissed and the handler is told.
		if (this.mInfo.getDownloadState() == DownloadState.COMPLETE) {
			this.mInfo.setIsDownloaded("1");
		} else if (this.mInfo.getDownloadState() == DownloadState.ERROR) {
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
		}
		pd.dismiss();
		dh.onDownloadFinish(view, this.mInfo);
	}

	@Override
	protected void onCancelled() {
		mInfo.setDownloadState(DownloadState.ERROR);
		dh.onDownloadFinish(view, this.mInfo);
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(activity);
		pd.setMessage("Dowloading File.....");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back and outside touches cannot cancel the dialog, so the Cancel Download button is the
		// only way to stop the download from the dialog.
		pd.setCancelable(false);
		pd.setButton(ProgressDialog.BUTTON_NEGATIVE,
				"Cancel Download", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After cancel(true), AsyncTask calls onCancelled instead of
						// onPostExecute, which marks the download ERROR and tells the
						// handler.
						PDFAsyncTask.this.cancel(true);
						dialog.dismiss();
					}
				});
		pd.show();
		// Marks the state DOWNLOADING on the UI thread, so it is set before the background work
		// starts.
		mInfo.setDownloadState(DownloadState.DOWNLOADING);
	}
}
