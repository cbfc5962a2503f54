/*
 * Binds each FileDownloadInfo to a list row showing its title, contents and a download button, and
 * handles taps on both. A button tap checks the network and the database, marks the item QUEUED,
 * disables the button and runs a PDFAsyncTask with the row view. The task reports back through
 * IDownloadHandler to downloadFinished, which records success and updates the button. A row tap
 * opens the item's PDF from fileDir, or asks the user to download it first. The ViewHolder kept as
 * the row tag is the state that getView and downloadFinished share.
 */
package com.velsania.cop;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;
import java.util.ArrayList;

public class ForTheYouthListAdapter extends ArrayAdapter<FileDownloadInfo> 
{
	private final static String TAG = ForTheYouthListAdapter.class.getSimpleName();
	/**
	 * Folder the download task saves into and where a row tap looks for the item's file name.
	 */
	private final File fileDir;
	private final Activity fact;
	private final NetworkState ns;
	
	public ForTheYouthListAdapter(Context context, int textViewResourceId,
			ArrayList<FileDownloadInfo>objects, File fdir, Activity act) 
	{
		super(context, textViewResourceId, objects);
		this.fileDir = fdir;
		this.fact = act;
		this.ns = new NetworkState(act.getApplicationContext());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;

		ViewHolder holder = null;
		final FileDownloadInfo item = getItem(position);
		
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_material, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView)row.findViewById(R.id.title);
			holder.contents = (TextView)row.findViewById(R.id.contents);
			holder.imgv = (ImageView)row.findViewById(R.id.img);
			holder.itm = item;
			holder.btnD = (ImageButton)row.findViewById(R.id.imgDownload1);
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
			// Reset on every bind, so downloadFinished can tell by identity whether this recycled
			// row still shows the finished item.
			holder.itm = item;
		}
		
		holder.itm.setPosition(position);
		holder.title.setText(item.getTitle());
		holder.contents.setText(item.getContents());
		final ImageButton btn = holder.btnD;
		
		// The downloaded flag is the string "1"; any other value shows the download icon, also on a
		// recycled row that showed a downloaded item.
		if(holder.itm.getIsDownloaded().equals("1"))
			btn.setVisibility(View.GONE);
		else
		{
			Drawable drw = getContext().getResources().getDrawable(R.drawable.icon_download);
	    	btn.setImageDrawable(drw);
	    	btn.setVisibility(View.VISIBLE);
	    	btn.setEnabled(true);
		}
		
		// Both branches are needed because recycled rows keep their old colour; position 3 gives 3
		// % 2 == 1, so it turns light grey.
		if (position % 2 == 1) 
			row.setBackgroundColor(Color.parseColor("#f2f2f2"));
	    else
	    	row.setBackgroundColor(Color.WHITE);
		
		final View rowT = row;
		// Set again on every bind, so a recycled button captures the current item and not the one
		// it showed before.
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				boolean state = ns.checkNetworkAvailability();
				if(!state)
				{
					Toast.makeText(fact.getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT).show();
				}
				else
				{
					MySQLiteHelper db = new MySQLiteHelper(getContext());
					// Goes by the database record, not the item's flag, so an item already
					// recorded skips the download and nothing is shown.
					if(!db.CheckIfForTheYouthIsDownloaded(item.getId()))
					{
						item.setDownloadState(FileDownloadInfo.DownloadState.QUEUED);
						
						// Stays disabled until downloadFinished enables the button again or hides
						// it.
						btn.setEnabled(false);
						btn.invalidate();
						
						// rowT is handed to the task and comes back as obj in onDownloadFinish.
						PDFAsyncTask task = new PDFAsyncTask(item, fileDir, getContext(), PDFAsyncTask.FILETYPE.FOR_THE_YOUTH, fact, rowT);
						task.setHandlerListener(new IDownloadHandler() 
						{
							@Override
							public void onDownloadFinish(Object obj, FileDownloadInfo info)
							{
								downloadFinished(obj, info);
							}
						});
						task.execute();
					}
				}
			}
		});
		
		row.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				MySQLiteHelper db = new MySQLiteHelper(getContext());
				if(!db.CheckIfForTheYouthIsDownloaded(item.getId()))
				{
					Toast.makeText(getContext(), "This resource is not yet downloaded, please download by hitting the download icon", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						File targetFile = new File(fileDir + "/" + item.getFileName());
						Uri targetUri = Uri.fromFile(targetFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(targetUri, "application/pdf");
						// Starting an activity needs this flag whenever the adapter's context is
						// not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
					catch(Exception ex)
					{
						// Covers failures such as no installed app being able to view PDFs.
						Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return row;
	}
	
	private static class ViewHolder
	{
		TextView title;
		TextView contents;
		ImageView imgv;
		ImageButton btnD;
		FileDownloadInfo itm;
	}
	
	/**
	 * obj is the row view given to the task; its button changes only while the row still shows
	 * this item. Only a COMPLETE download is recorded in the database and hides the button; any
	 * other end enables it again.
	 */
	private void downloadFinished(Object obj, FileDownloadInfo info)
	{
		View row = (View)obj;
		// Identity check: if the row was recycled for another item, btn is null and only the
		// database is updated.
		ImageButton btn = ((ViewHolder)row.getTag()).itm == info ? (ImageButton)row.findViewById(R.id.imgDownload1) : null;
		
		if(info.getDownloadState() == FileDownloadInfo.DownloadState.COMPLETE)
		{
			MySQLiteHelper db = new MySQLiteHelper(getContext());
			db.updateForTheYouthDownloaded(info.getId());
			
			if(btn != null)
			{
				btn.setVisibility(View.GONE);
			}
		}
		else if(btn != null)
			btn.setEnabled(true);
	}
}
