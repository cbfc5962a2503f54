/*
 * Shows review sheets as list rows, each with either a download or a delete button depending on
 * its downloaded flag, and opens downloaded sheets as PDFs. getView binds a FileDownloadInfo to a
 * recycled row through ViewHolder and sets three click handlers: delete removes the database
 * record and local file and rebuilds ChildrenReviewSheet's static arrIds and arrInfo from the
 * database; download asks for confirmation and runs a PDFAsyncTask into fileDir; a row tap opens
 * the local file in a viewer. When the task reports back, downloadFinished marks the sheet
 * downloaded in the database and swaps the row's buttons only if the row still shows that sheet.
 */
package com.velsania.cop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.velsania.cop.models.ReviewSheet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChildrenReviewListAdapter extends ArrayAdapter<FileDownloadInfo> {
	private static final String TAG = ChildrenReviewListAdapter.class
			.getSimpleName();
	MySQLiteHelper db;
	ImageButton Del;
	/**
	 * Public and static: holds the title of the last sheet whose download was confirmed, set just
	 * before its task starts.
	 */
	public static String title;
	/**
	 * Directory where sheet files are downloaded to, deleted from and opened from.
	 */
	private final File fileDir;
	private final Activity fact;
	private final NetworkState ns;

	public ChildrenReviewListAdapter(Context context, int textViewResourceId,
			ArrayList<FileDownloadInfo> objects, File file, Activity act) {
		super(context, textViewResourceId, objects);
		fileDir = file;
		fact = act;
		ns = new NetworkState(act.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		FileDownloadInfo item = getItem(position);
		// A new helper on every bind; the delete handler uses this field, so it acts through the
		// helper made by the latest getView call.
		db = new MySQLiteHelper(getContext());
		ViewHolder holder = null;
		if (row == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(R.layout.list_item_material, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.contents = (TextView) row.findViewById(R.id.contents);
			holder.imgv = (ImageView) row.findViewById(R.id.img);
			holder.itm = item;
			holder.btnD = (ImageButton) row.findViewById(R.id.imgDownload1);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
			// Refreshed on every bind because recycled rows switch sheets; downloadFinished
			// compares it to see whether the row still shows the finished sheet.
			holder.itm = item;
		}

		final ViewHolder finalHolder = holder;
		holder.itm.setPosition(position);
		holder.title.setText(item.getTitle());
		holder.contents.setText(item.getContents());		
		final ImageButton btn = finalHolder.btnD;
		final String isDownloaded = holder.itm.getIsDownloaded();
		// Looked up on each bind rather than kept in ViewHolder; the field is overwritten by every
		// getView, and its click listener is set right below.
		Del = (ImageButton) row.findViewById(R.id.imgDeleteBtn);
		
		// The string "1" marks a downloaded sheet; any other value shows the download button
		// instead of delete.
		if (isDownloaded.equals("1")) {
			btn.setVisibility(View.GONE);
			Del.setVisibility(View.VISIBLE);
		} else {
			Drawable drw = getContext().getResources().getDrawable(
					R.drawable.icon_download);
			btn.setImageDrawable(drw);
			btn.setVisibility(View.VISIBLE);
			Del.setVisibility(View.GONE);
		}
		
        // Odd positions are light grey and even ones white, e.g. position 3 is grey; both branches
        // set a colour, so a recycled row never keeps the wrong shade.
        if(position % 2 == 1)
        {
            row.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        else
        {
        	row.setBackgroundColor(Color.WHITE);
        }
		
		
		Del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(fact);
				builder.setTitle("Delete Video");
				builder.setMessage("Delete " + item.getTitle() + " Now?");
				 
				builder.setCancelable(false);
				 
				// Yes sits on the negative button and No on the positive one; the handlers, not
				// the button roles, decide what each does.
				builder.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// The record is deleted first, so the rebuild below reads only the
								// remaining sheets.
								db.deleteReviewSheet(item.getId());
								
								ChildrenReviewSheet.arrIds.clear();
								ChildrenReviewSheet.arrInfo.clear();
								
								ChildrenReviewSheet.arrIds.clear();
								List<ReviewSheet> reviewSheets = db.getAllReviewSheet();
								
								// rebuild the list from the remaining review sheets
								for (ReviewSheet s : reviewSheets) {
									ChildrenReviewSheet.arrIds.add(s.getId());
										
										// Month abbreviation, two-digit day and four-digit year,
										// in the device's locale.
										SimpleDateFormat dispformatter=new SimpleDateFormat("MMM dd, yyyy",Locale.getDefault());
										String dt=dispformatter.format(s.getPostedDate());
										String title=s.getTitle();		
										ChildrenReviewSheet.arrInfo.add(new FileDownloadInfo(s.getId(),title,
												dt,s.IsDownloaded,s.getSheetFile(),s.getFilename(),s.getFileSize(),"",""));
									}
								
								// Removed by its stored file name; if the file was never
								// downloaded, delete just returns false.
								File f = new File(fileDir, item.getFileName());
								
									f.delete();
									
								ChildrenReviewSheet.arrInfo.retainAll(ChildrenReviewSheet.arrInfo);
								// Redraws the rows from the rebuilt data.
								notifyDataSetChanged();
								notifyDataSetInvalidated();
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
		
		final View rowT = row;
		// setting the download image button
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// check network connectivity
				if (!ns.checkNetworkAvailability()) {
					Toast.makeText(fact.getApplicationContext(),
							"No network/internet connection",
							Toast.LENGTH_SHORT).show();
				}
				// download the resource
				else {
					// check for downloaded intance of the resource
					MySQLiteHelper db = new MySQLiteHelper(getContext());
					// Reads the database rather than the row's flag, so a tap on an already
					// downloaded sheet does nothing.
					if (!db.CheckIfReviewSheetIsDownloaded(item.getId())) {
						// Marked QUEUED and disabled before the dialog opens; both dialog buttons
						// enable it again.
						item.setDownloadState(FileDownloadInfo.DownloadState.QUEUED);
						btn.setEnabled(false);
						btn.invalidate();										
						// Made before the user confirms and simply never executed on No; it gets
						// rowT so the listener can find this row when the download ends.
						final PDFAsyncTask task = new PDFAsyncTask(item,
								fileDir, getContext(),
								PDFAsyncTask.FILETYPE.REVIEW_SHEET, fact, rowT);

						// setting listener for handler
						task.setHandlerListener(new IDownloadHandler() {
							@Override
							public void onDownloadFinish(Object obj,
									FileDownloadInfo retObj) {
								downloadFinished(obj, retObj);
							}
						});
						 
						
						AlertDialog.Builder builder = new AlertDialog.Builder(fact);
						builder.setTitle("Download Video");
						builder.setMessage("Download " + item.getTitle() + " Now?");
						 
						builder.setCancelable(false);
						 
						builder.setNegativeButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										btn.setEnabled(true);
										title = item.getTitle();
										// start the download task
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
			public void onClick(View v) {
				final MySQLiteHelper db = new MySQLiteHelper(getContext());
				if (!db.CheckIfReviewSheetIsDownloaded(item.getId())) {
					Toast.makeText(
							getContext(),
							"This resource is not yet downloaded, please download by hitting the download icon",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// launch the document viewer
						File targetFile = new File(String.valueOf(fileDir) + "/" + item.getFileName());
						Uri targetUri = Uri.fromFile(targetFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(targetUri, "application/pdf");
						// The adapter's context need not be an activity, so the viewer is started
						// in a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					} catch (Exception x) {
						Toast.makeText(getContext(), x.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return row;
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById, plus the item the row currently
	 * shows.
	 */
	private static class ViewHolder {
		TextView title;
		TextView contents;
		ImageView imgv;
		FileDownloadInfo itm;
		ImageButton btnD;
	}

	/**
	 * Any state other than COMPLETE is ignored, so a failed download leaves the database and
	 * buttons as they were.
	 */
	private void downloadFinished(Object obj, FileDownloadInfo retObj) {
		View row = (View) obj;
		if (retObj.getDownloadState() == FileDownloadInfo.DownloadState.COMPLETE) {
			// updating the status of the download resource
			MySQLiteHelper db = new MySQLiteHelper(getContext());
			db.updateReviewSheetDownloaded(retObj.getId());

			// the row's buttons change only while it still shows this sheet
			ImageButton btn = (ImageButton) row.findViewById(R.id.imgDownload1);
			// An identity check: if the row was recycled for another sheet, itm differs and only
			// the database update above takes effect.
			if (btn != null && ((ViewHolder) row.getTag()).itm == retObj) {
				btn.setVisibility(View.GONE);
				row.findViewById(R.id.imgDeleteBtn).setVisibility(View.VISIBLE);
			}
		}
	}
}
