/*
 * Binds FileDownloadInfo items to list rows that show a thumbnail, title, contents and
 * description, plus either a download button or a delete button depending on the item's downloaded
 * flag. A download tap checks the network and marks the item QUEUED. It then builds a
 * VideoAsyncTask tied to the row and runs it only after the user confirms; the task reports back
 * through downloadFinished, which updates the database and the row's buttons. A delete tap removes
 * the stored record and local file, then rebuilds the static lists in VideosConnectDvd from the
 * database. A row tap opens the player only when the database says the video is downloaded.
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
import com.velsania.cop.models.ConnectDVD;
import com.velsania.cop.models.FileDownloadInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideosConnectListAdapter extends ArrayAdapter<FileDownloadInfo> {



	@SuppressWarnings("unused")
	private static final String TAG = VideosConnectListAdapter.class.getSimpleName();
	View row;
	/**
	 * Static and overwritten on every getView call, so after binding they point at the buttons of
	 * the most recently bound row, not of any particular item.
	 */
	public static ImageButton btn, btnDel;
	/**
	 * Set to the item's title when the user confirms a download.
	 */
	public static String title;
	/**
	 * Recreated on every getView call; the delete dialog reads this field when tapped, so it uses
	 * whichever helper the latest bind created.
	 */
	MySQLiteHelper db;
	private final File fileDir;
	private final Context context;
	private final NetworkState ns;
	private final Activity fact;
	/**
	 * Caches a row's child views; itm records which item the row currently shows, and
	 * downloadFinished compares it to tell whether a recycled row still belongs to the finished
	 * download.
	 */
	private static class ViewHolder {

		TextView title;
		TextView contents;
		ImageView imgv;
		TextView desc;
		FileDownloadInfo itm;
		ImageButton btnD;
		ImageButton btnDelete;
	}public static ImageView image;

	private ImageLoader imageLoader;	
	/**
	 * context is used to inflate rows and load resources. con is used for dialogs, toasts and
	 * starting the player. act is handed to VideoAsyncTask.
	 */
	public VideosConnectListAdapter(Context context, int resourceId,
			ArrayList<FileDownloadInfo> list, File file, Context con, 
			Activity act) {
		super(context, resourceId, list);
		imageLoader=new ImageLoader(context);
		ns = new NetworkState (context);
		this.fileDir = file;
		this.context = con;
		fact = act;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 

		ViewHolder holder;
		row = convertView;
		final FileDownloadInfo item = this.getItem(position);

		db = new MySQLiteHelper(this.context);
		// A new row is inflated only when no recycled view is passed in; its holder is stored as
		// the view tag so later binds skip the findViewById calls.
		if(row == null){

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_videos_d, parent, false);
			row.setKeepScreenOn(true);
			holder = new ViewHolder();	
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.contents = (TextView)row.findViewById(R.id.contents);
			holder.imgv = (ImageView) row.findViewById(R.id.thumbpic);
			holder.itm = item; 
			holder.btnD = (ImageButton)row.findViewById(R.id.btnPlay);
			holder.desc = (TextView) row.findViewById(R.id.txtDesc);
			holder.btnDelete = (ImageButton)row.findViewById(R.id.DeleteSettings);
			row.setTag(holder);

		}else
		{
			holder = (ViewHolder)row.getTag();
			// A recycled row now shows a different item, so itm must be rebound or
			// downloadFinished would match the old item.
			holder.itm = item;
		}
		image = holder.imgv;
		String thumb = item.getThumbUrl();
		// Takes the text after the last '/', e.g. ".../thumbs/a1.jpg" gives "a1.jpg"; with no '/',
		// lastIndexOf returns -1 and the whole string is kept.
		String sFileName = thumb.substring(thumb.lastIndexOf('/') + 1, thumb.length()); 
		// Unless the internet server is selected, the thumbnail URL is rebuilt from the configured
		// server address, a fixed thumbnail folder and the file name.
		if (!MainTabFragmentActivity.isInternetServer)
			thumb = MainTabFragmentActivity.nServerAddress + "/Mediafiles/ConnectVideo/Thumbnails/"+sFileName;
		imageLoader.DisplayImage(thumb, image);
		holder.title.setText(item.getTitle());
		holder.contents.setText(item.getContents());
		holder.desc.setText(item.getDesc());
		btnDel = holder.btnDelete;
		btn = holder.btnD;

		String isDownload = holder.itm.getIsDownloaded();
		// The row and button fields are reassigned on each getView call, so the task and the
		// callbacks capture this row and its button through final copies.
		final View rowT = row;
		final ImageButton btnT = btn;
		final Resources res = getContext().getResources();
		// Only the exact string "1" counts as downloaded; any other value shows the download
		// button.
		if (isDownload.equals("1"))
		{
			btn.setVisibility(View.GONE);
			btnDel.setVisibility(View.VISIBLE);
		}
		else
		{
			// The icon, visibility and enabled state are all reset because a recycled row may
			// carry the state of a previous item.
			Drawable drw = res.getDrawable(R.drawable.icon_download_red);
			btn.setImageDrawable(drw);
			btn.setVisibility(View.VISIBLE);
			btn.setEnabled(true);
			btnDel.setVisibility(View.GONE);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!ns.checkNetworkAvailability()){
						Toast.makeText(context, "No network/internet connection", Toast.LENGTH_SHORT).show();
						return;
					}else{


						item.setDownloadState(FileDownloadInfo.DownloadState.QUEUED);
						// Disabled to block repeat taps while the dialog is open or the download
						// runs; "No" and a failed download enable it again.
						btnT.setEnabled(false);
						btnT.invalidate();
						// The task is created before the dialog but executed only on confirmation;
						// rowT is handed over so the finish callback receives this row as its
						// argument.
						final VideoAsyncTask task = new VideoAsyncTask(
								item, fileDir, getContext(),
								VideoAsyncTask.FILETYPE.CONNECT_DVD, fact, 
								rowT );
						task.setHandlerListener(new IDownloadHandler() {

							@Override
							public void onDownloadFinish(Object arg, FileDownloadInfo info) {
								downloadFinished(arg, info);
							}
						});
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Download Video");
						builder.setMessage("Download " + item.getTitle() +" Now?");
						builder.setCancelable(false);
						// The "Yes" label sits on the negative button slot; choosing it records
						// the title and starts the download.
						builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								title = item.getTitle();
								task.execute();
								arg0.dismiss();
							}
						});
						builder.setPositiveButton("No",new DialogInterface.OnClickListener() {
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
		// Attached on every bind, whatever the download state, so a shown delete button always
		// acts on the item currently bound.
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Delete Video");
				builder.setMessage("Delete " + item.getTitle() +" Now?");
				builder.setCancelable(false);
				builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						db.deleteConnectDVD(item.getId());
						File f = new File(fileDir, item.getFileName());
						f.delete();
						// The static lists are cleared and refilled from every stored record, with
						// dates shown as weekday, abbreviated month, day and year.
						VideosConnectDvd.arrIds.clear();
						VideosConnectDvd.arrInfo.clear();
						List<ConnectDVD> lvids = db.getAllConnectDVD();
						for (ConnectDVD s : lvids){
							VideosConnectDvd.arrIds.add(s.getID());
							SimpleDateFormat dispformatter = new SimpleDateFormat("E, MMM dd, yyyy", Locale.getDefault());
							String dt = dispformatter.format(s.getPostedDate());
							VideosConnectDvd.arrInfo.add(
									new FileDownloadInfo(s.getID(), s.getTitle(), dt, s.IsDownloaded,
											s.getUrl(), s.getFilename(), s.getFileSize(),
											s.getThumbnail(), s.getDescription()));	
						}

						VideosConnectDvd.arrInfo.retainAll(VideosConnectDvd.arrInfo);
						// Tells the list to redraw so the rows reflect the rebuilt data.
						notifyDataSetChanged();
						notifyDataSetInvalidated();
						arg0.dismiss();
					}
				});
				builder.setPositiveButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		row.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View arg0) {
				MySQLiteHelper db = new MySQLiteHelper(getContext());
				if (!db.CheckIfConnectDvdIsDownloaded(item.getId()))
				{
					Toast.makeText(getContext(), "This resource is not yet downloaded, please download by hitting the download icon", Toast.LENGTH_SHORT).show();
				}else{
					// The file path is built from the external storage root and "/CopVideos/"
					// rather than taken from fileDir.
					String filePath = Environment.getExternalStorageDirectory()+"/CopVideos/"+item.getFileName();
					Intent videopAct = new Intent(context, VideoPlayer.class);
					videopAct.putExtra("id", filePath);
					context.startActivity(videopAct);
				}
			}
		});
        return row;
	}


	/**
	 * arg is the row view given to VideoAsyncTask; its buttons change only while it still shows
	 * this item. Only a COMPLETE state marks the record as downloaded and swaps the buttons. Any
	 * other state enables the download button again.
	 */
	private void downloadFinished(Object arg, FileDownloadInfo info) {
		View row = (View)arg;
		// Compares by reference, so only the same FileDownloadInfo object counts as a match.
		boolean sameRow = ((ViewHolder)row.getTag()).itm == info;
		if (info.getDownloadState() == FileDownloadInfo.DownloadState.COMPLETE) {
			MySQLiteHelper db = new MySQLiteHelper(getContext());
			// The record is marked downloaded even when the row now shows another item; only the
			// button swap depends on sameRow.
			db.updateConnectDVDDownloaded(info.getId());
			ImageButton btn =(ImageButton)row.findViewById(R.id.btnPlay);
			ImageButton btnDelete	= (ImageButton)row.findViewById(R.id.DeleteSettings);
			if (sameRow) {
				btn.setVisibility(View.GONE);
				btnDelete.setVisibility(View.VISIBLE);
			}

		} else if (sameRow) {
			row.findViewById(R.id.btnPlay).setEnabled(true);
		}

	}
}
