/*
 * Lists downloadable worship songs, one row per FileDownloadInfo, with a download or a delete
 * button depending on the item's downloaded flag. getView binds a ViewHolder and wires the
 * download button to a confirmation dialog that runs a TopWorshipAsyncTask. That task's finish
 * callback comes back through downloadFinished, which marks the song downloaded in MySQLiteHelper.
 * Tapping a downloaded row publishes its file name, title and id in static fields of
 * MainTabFragmentActivity before opening the details view. Deleting removes the database row and
 * the file, then rebuilds the static lists in TopWorshipSongs from the database.
 */
package com.velsania.cop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.velsania.cop.models.WorshipSongs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TopWorshipAdapter extends ArrayAdapter<FileDownloadInfo> {

	private static final String TAG = TopWorshipAdapter.class.getSimpleName();
	/**
	 * Set to the song's title when a download is confirmed; because it is static, it holds the
	 * most recently started download across all adapters.
	 */
	public static String title;
	/**
	 * Directory that holds the downloaded files; delete looks up each file here by its file name.
	 */
	private final File fileDir;

	private final Context context;
	private final Activity fact;
	/**
	 * Replaced by a new helper on every getView call; the delete dialog uses whichever helper this
	 * field holds when Yes is pressed.
	 */
	MySQLiteHelper db;
	ImageButton btnDel;
	private final NetworkState networkState;
	public TopWorshipAdapter(Context context, int textViewResourceId,
			ArrayList<FileDownloadInfo> objects, File file, Context con, Activity act) {
		super(context, textViewResourceId, objects);
		fileDir = file;
		this.context=con;
		fact=act;
		networkState = new NetworkState(act.getApplicationContext());
	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		View row = convertView;
		FileDownloadInfo item = getItem(position);

		db = new MySQLiteHelper(context);
		ViewHolder holder ;
		if (row == null) {
			
 LayoutInflater    inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_material, parent, false);

			// Initialize the view holder
			holder = new ViewHolder();
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.contents = (TextView) row.findViewById(R.id.contents);
			holder.imgv = (ImageView) row.findViewById(R.id.img);
			// itm is reassigned on both paths, so a recycled row always records the item it
			// currently shows; downloadFinished compares against it.
			holder.itm = item;
			holder.btnD = (ImageButton) row.findViewById(R.id.imgDownload1);

			row.setTag(holder);
		} else {
			// Get the view holder

			holder = (ViewHolder) row.getTag();
			holder.itm = item;
		}
		holder.title.setText(item.getTitle());
		holder.contents.setText(item.getContents());

		Resources res = getContext().getResources();
		Drawable drw1 = res.getDrawable(R.drawable.icon_mp3_side);
		holder.imgv.setImageDrawable(drw1);
		
		btnDel = (ImageButton) row.findViewById(R.id.imgDeleteBtn);
		final ImageButton btn = holder.btnD;

		// A flag of "1" means downloaded, so the download button is hidden and delete is shown;
		// any other value shows the download icon instead.
		if (holder.itm.getIsDownloaded().equals("1")) {
			btn.setVisibility(View.GONE);
			btnDel.setVisibility(View.VISIBLE);
		} else {

			Drawable drw = res.getDrawable(R.drawable.icon_download);
			btn.setImageDrawable(drw);
			btn.setVisibility(View.VISIBLE);
			btnDel.setVisibility(View.GONE);
		}

		// Backgrounds alternate by position: position 3 gives 3 % 2 == 1 and the grey #f2f2f2,
		// while position 4 gives white.
		if (position % 2 == 1) {
			row.setBackgroundColor(Color.parseColor("#f2f2f2"));
		} else {
			row.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		
		
		final View rowT = row;
			btn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					
					if (networkState.checkNetworkAvailability() == false){
						Toast.makeText(context, "No network/internet connection", Toast.LENGTH_SHORT).show();
					} else{
						MySQLiteHelper db = new MySQLiteHelper(getContext());
						// The database, not the row's flag, decides whether a download may start;
						// if the song is already recorded as downloaded, the click does nothing.
						if (db.CheckIfSongsIsDownloaded(item.getId()) == false){
							item.setDownloadState(FileDownloadInfo.DownloadState.QUEUED);
							// The button stays disabled while the dialog is up, so repeated taps
							// cannot queue a second task; both dialog buttons enable it again.
							btn.setEnabled(false);
							btn.invalidate();
	
							// rowT goes to the task; downloadFinished later casts the object its
							// listener receives to a View and looks up the buttons inside it.
							final TopWorshipAsyncTask task = new TopWorshipAsyncTask(
									item, fileDir, getContext(),fact,rowT);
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
	
							builder.setNegativeButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {                            
											btn.setEnabled(true);                           
											title = item.getTitle();
											// Each click builds a fresh task, so declining and
											// tapping again later is allowed even though a task
											// can run only once.
											task.execute();
	
											dialog.dismiss();
	
										}
									});
	
							builder.setPositiveButton("No",
									new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											btn.setEnabled(true);
											dialog.dismiss();
										}
									});
	
							AlertDialog alert = builder.create();
							alert.show();
	
						}
					}
				}
	
			});
		

		row.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View view) {
		    	
		    	MySQLiteHelper db = new MySQLiteHelper(getContext());
				// Opening the details view needs a downloaded file; the static song fields are set
				// before viewFragmentDetails so that view can read them.
				if (db.CheckIfSongsIsDownloaded(item.getId()) == false){
					Toast.makeText(getContext(), "This resource is not yet downloaded, please download by hitting the download icon", Toast.LENGTH_SHORT).show();
				} else{
		    		MainTabFragmentActivity.sSongFileName = item.getFileName();
		    		MainTabFragmentActivity.sSongTitle = item.getTitle();
		    		MainTabFragmentActivity.sSongID = item.getId();
					
					((MainTabFragmentActivity) context).viewFragmentDetails(24);
		    	}
				
				
		    }
		});
		
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle("Delete Video");
				builder.setMessage("Delete " + item.getTitle() + " Now?");
				builder.setCancelable(false);

				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {    
								
								// Deletion runs in this order: the database row, then the file,
								// then both static lists are cleared and refilled from the
								// remaining database rows, so the lists match the table
								// afterwards.
								db.deleteWorshipSongs(item.getId());
								File f = new File(fileDir, item.getFileName());
								f.delete();
								// reload the song list from the database
								TopWorshipSongs.arrIds.clear();
								TopWorshipSongs.arrInfo.clear();
								
																
								
								List<WorshipSongs> lst = db.getAllWorshipSongs();
								
								for (WorshipSongs t : lst){ 
									TopWorshipSongs.arrIds.add(t.getId());
									// Dates are shown as abbreviated month, two-digit day and
									// four-digit year, formatted in the device locale.
									SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
									String dt = dispformatter.format(t.getPostedDate());
									String title = t.getTitle() ;
									TopWorshipSongs.arrInfo.add(new FileDownloadInfo(t.getId(), title, dt, t.IsDownloaded, t.getSongFile(), t.getFilename(), t.getFileSize(), "", ""));
									
								}
								
								TopWorshipSongs.arrInfo.retainAll(TopWorshipSongs.arrInfo);
								
								
								TopWorshipAdapter.this.notifyDataSetChanged(); 
								TopWorshipAdapter.this.notifyDataSetInvalidated(); 
								

								dialog.dismiss();

							}
						});

				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

				

			}

			
		});
		
		
		return row;
	}

	/**
	 * Only a COMPLETE state changes anything; any other state leaves the database and the row
	 * untouched.
	 */
	private void downloadFinished(Object obj, FileDownloadInfo info) {
		View row = (View) obj;
		if (info.getDownloadState() == FileDownloadInfo.DownloadState.COMPLETE) {
			MySQLiteHelper db = new MySQLiteHelper(getContext());
			db.updateWorshipSongsDownloaded(info.getId());
			ImageButton btn = (ImageButton) row.findViewById(R.id.imgDownload1);
			// the row's buttons change only while it still shows this song
			if (btn != null && ((ViewHolder) row.getTag()).itm == info) {
				btn.setVisibility(View.GONE);
				row.findViewById(R.id.imgDeleteBtn).setVisibility(View.VISIBLE);
			}

			

		}
	}

	/**
	 * Cached child views of one row plus the item the row is bound to, stored as the row's tag.
	 */
	private static class ViewHolder {
		TextView title;
		TextView contents;
		ImageView imgv;
		ImageButton btnD;
		FileDownloadInfo itm;
	}

	
}
