/*
 * Binds each special video entry to a list row showing a thumbnail, title, contents and
 * description, plus either a download button or a delete button chosen by the item's downloaded
 * flag "1". The download button opens a confirmation dialog and then runs a VideoAsyncTask; its
 * handler calls downloadFinished, which marks the video downloaded in the database and swaps the
 * buttons if the row still shows the same item. Delete removes the database record and the file,
 * rebuilds VideosSpecial's static id and info lists from the database, and notifies the adapter.
 * Tapping a row plays the file only when the database says it was downloaded.
 */
package com.velsania.cop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.FileDownloadInfo;
import com.velsania.cop.models.SpecialVideos;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideosSpecialListAdapter extends ArrayAdapter<FileDownloadInfo>{

	private static final String TAG = VideosSpecialListAdapter.class.getSimpleName();
	/**
	 * Created once per adapter, so every row shares one loader for thumbnails.
	 */
	private ImageLoader imageLoader; 
	MySQLiteHelper db;
	ImageButton btnDelsp;
	/**
	 * These static fields are overwritten on every bind, so they hold whatever row was bound last,
	 * not a particular row.
	 */
	public static ImageButton btn ;
	public static String title; 
	public static ImageView image;
	private final Context context;
	private final File fileDir; 
	private final Activity fact;
	private final NetworkState ns;
		
	/**
	 * The context argument feeds the superclass, the image loader and the network check, while con
	 * is stored for dialogs, database helpers and starting the player. act and file are handed to
	 * each download task, and file is also the folder a delete removes the video file from.
	 */
	public VideosSpecialListAdapter(Context context, int textViewResourceId, ArrayList<FileDownloadInfo> objects, File file, Context con, Activity act) {
		super(context, textViewResourceId,objects);
		imageLoader = new ImageLoader(context);
		ns = new NetworkState(context);
		this.fileDir = file;
		this.context = con;
		this.fact= act;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView; 
		final FileDownloadInfo item = getItem(position);
		ViewHolder holder; 
		// The field is replaced on every bind, so the delete listener, which reads the field when
		// clicked, uses the helper from the latest bind.
		db = new MySQLiteHelper(this.context);
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_videos_d, parent, false);
			row.setKeepScreenOn(true);
			
			holder = new ViewHolder();
			holder.title = (TextView)row.findViewById(R.id.title);
			holder.contents = (TextView)row.findViewById(R.id.contents);
			holder.imgv = (ImageView)row.findViewById(R.id.thumbpic);
			// itm is set on both the new and the recycled path so that downloadFinished can
			// compare it with the finished item.
			holder.itm = item;
			holder.btnD = (ImageButton) row.findViewById(R.id.btnPlay);
			holder.desc = (TextView)row.findViewById(R.id.txtDesc);
			holder.btnDel = (ImageButton) row.findViewById(R.id.DeleteSettings);
			row.setTag(holder); 
		} else {
			holder = (ViewHolder) row.getTag();
			holder.itm = item;
		}
		
		image = holder.imgv;
		String thumb = item.getThumbUrl();
		// Keeps the text after the last slash, for example "a/b/thumb.jpg" gives "thumb.jpg"; with
		// no slash, lastIndexOf returns -1 and the whole string is kept.
		String sFileName = thumb.substring(thumb.lastIndexOf('/')+1, thumb.length());
		// For a non-internet server the thumbnail is fetched from nServerAddress under the special
		// video thumbnails folder, keeping only the file name.
		if(!MainTabFragmentActivity.isInternetServer)
		{
			thumb = MainTabFragmentActivity.nServerAddress + "/Mediafiles/SpecialVideo/Thumbnails/" + sFileName;
		}
		imageLoader.DisplayImage(thumb, image);
		holder.title.setText(item.getTitle());
		holder.contents.setText(item.getContents());
		holder.desc.setText(item.getDesc());
		btn = holder.btnD;
		final String isDownload = holder.itm.getIsDownloaded();
		// btn is a field that the next bind reassigns, so the listeners use this row's own button.
		final ImageButton btnT = btn;
		final View rowT = row;
		btnDelsp = holder.btnDel;
		btnDelsp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Delete Video");
				builder.setMessage("Delete " + item.getTitle() + " Now?");
				builder.setCancelable(false);
				builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
							//delete item here
							db.deleteSpecialVideos(item.getId());
							// The result of delete is not checked, so the list refresh below still
							// runs when the file is already gone.
							File f = new File(fileDir, item.getFileName());
							f.delete();
							
							// Both static lists are cleared and refilled from every special video
							// in the database, so the deleted id no longer appears.
							VideosSpecial.arrIds.clear();
							VideosSpecial.arrInfo.clear();
							List<SpecialVideos> lvids = db.getAllSpecialVideos();
							for(SpecialVideos s : lvids) { 
								VideosSpecial.arrIds.add(s.getID());
								SimpleDateFormat dispformatter = new SimpleDateFormat("E, MMM dd, yyyy",Locale.getDefault());
								String dt = dispformatter.format(s.getPostedDate());
								VideosSpecial.arrInfo.add(new FileDownloadInfo(s.getID(), s.getTitle(), dt,s.IsDownloaded,s.getUrl(),s.getFilename(),s.getFileSize(), s.getThumbnail(),s.getDescription()));
							}
							VideosSpecial.arrInfo.retainAll(VideosSpecial.arrInfo);
							// Both notifications run after the rebuild so the list redraws from
							// its current data.
							notifyDataSetChanged();
							notifyDataSetInvalidated();
							
						arg0.dismiss();
					}
				});
				builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
								
			}
		});
		
		Resources res = getContext().getResources();
		// Any value other than "1" counts as not downloaded; the flag must not be null, since
		// equals is called on it.
		if (isDownload.equals("1"))
		{
			btn.setVisibility(View.GONE)	;
			btnDelsp.setVisibility(View.VISIBLE);
		}
		else
		{
			Drawable drw = res.getDrawable(R.drawable.icon_download_red);
			btn.setImageDrawable(drw);
			btn.setVisibility(View.VISIBLE);
			btnDelsp.setVisibility(View.GONE);
			// The click listener is attached only on this branch; a recycled row bound to a
			// downloaded item keeps its old listener, but the button stays hidden.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if(!ns.checkNetworkAvailability()) {
						Toast.makeText(context, "No network/internet connection", Toast.LENGTH_SHORT).show();
					} else {
					
						item.setDownloadState(FileDownloadInfo.DownloadState.QUEUED);
					
				        // Disabling the button blocks a second tap while the dialog is open; both
				        // dialog answers enable it again.
				        btnT.setEnabled(false);	
				        btnT.invalidate();
				        
				        // rowT is passed to the task and comes back as obj in downloadFinished,
				        // where the buttons are looked up on it.
				        final VideoAsyncTask task = new VideoAsyncTask(item,fileDir,getContext(),VideoAsyncTask.FILETYPE.SPECIAL_VIDEO,fact, rowT);
						task.setHandlerListener(new IDownloadHandler() {
							
							@Override
							public void onDownloadFinish(Object obj, FileDownloadInfo info) {
								downloadFinished(obj, info);						
							}
						});
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Download Video");
						builder.setMessage("Download " + item.getTitle() + " Now?");
						builder.setCancelable(false);
						builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
									btnT.setEnabled(true);
									// The static title is set just before the task starts, so it
									// holds the title of the most recently started download.
									title = item.getTitle();
									task.execute();
									arg0.dismiss();
							}
						});
						builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								btnT.setEnabled(true);
								arg0.dismiss();
							}
						});
						
						AlertDialog alert = builder.create();
						alert.show();
					}
		        }
			});	
		}
		
		row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				MySQLiteHelper db = new MySQLiteHelper(getContext());
				// The database flag decides here, not the item's flag, so a download finished
				// after this row was bound still counts.
				if(!db.CheckIfSpecialVideoIsDownloaded(item.getId())) {
					Toast.makeText(getContext(), "This resource is not yet downloaded, please download by hitting the download icon" , Toast.LENGTH_SHORT).show();
				} else {				
					// The played path is built from external storage plus "CopVideos" and the file
					// name, separate from the fileDir used for deletion.
					String filePath = Environment.getExternalStorageDirectory() + "/CopVideos/" + item.getFileName();
					Intent videopAct  = new Intent(context, VideoPlayer.class);
					videopAct.putExtra("id", filePath);
					context.startActivity(videopAct);
				}
			}
		});
		return row;
	}
	
	
	public void Notify() {
		
		notifyDataSetChanged();
			
	}
	
	/**
	 * obj is the row view given to the task. Only a COMPLETE state marks the database and swaps
	 * the play button for the delete button, while the row still shows this item; any other state
	 * changes nothing.
	 */
	private void downloadFinished(Object obj, FileDownloadInfo info) {
		View row = (View)obj;
		if(info.getDownloadState() == FileDownloadInfo.DownloadState.COMPLETE) {
			MySQLiteHelper db = new MySQLiteHelper(getContext());
			db.updateSpecialVideoDownloaded(info.getId());
			ImageButton btn = (ImageButton) row.findViewById(R.id.btnPlay);
			ImageButton btnDel = (ImageButton)row.findViewById(R.id.DeleteSettings);
			// A reference comparison: if the row was recycled for another item meanwhile, the
			// database is still updated but the buttons are left alone.
			if (((ViewHolder) row.getTag()).itm == info) {
				btn.setVisibility(View.GONE);
				btnDel.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	* Keeps reference to UI widgets to avoid calling findViewById() on each row
	* 
	*/
	private static class ViewHolder {
		TextView title;
		TextView contents;
		ImageView imgv;
		TextView desc;
		ImageButton btnD;
		ImageButton btnDel;
		/**
		 * Rebound on every getView so it always names the item the row currently shows.
		 */
		FileDownloadInfo itm;
	}
}
