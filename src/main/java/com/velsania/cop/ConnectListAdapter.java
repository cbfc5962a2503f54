/*
 * Binds FileDownloadInfo items to rows with a title, contents text, a download button and a delete
 * button, and reuses rows through ViewHolder tags. The download button checks the database and the
 * network, asks for confirmation and then runs a PDFAsyncTask, whose IDownloadHandler callback
 * reaches downloadFinished. Confirming a delete removes the material record and its file in
 * fileDir, then rebuilds ConnectMaterial's static arrIds and arrInfo lists from the remaining
 * records. Tapping a row whose material is marked downloaded opens the file in a PDF viewer
 * through an ACTION_VIEW intent.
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
import com.velsania.cop.models.Material;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConnectListAdapter extends ArrayAdapter<FileDownloadInfo> {

	    /**
	     * Static, so it is shared by every adapter and holds the title of the item whose download
	     * was last confirmed.
	     */
	    public static String title;
	    private final static String TAG = ConnectListAdapter.class.getSimpleName();
	    private final File fileDir;
	    private final Activity fact;
	    /**
	     * Caches a row's views; itm records which item the row shows now, and downloadFinished
	     * compares it to decide whether the row may still be changed.
	     */
	    private static class ViewHolder {
		        	        	        
	    		public TextView contents;	            
	            public TextView title;
	            public ImageView imgv;
	            public ImageButton btnD;
	            public FileDownloadInfo itm;
	        }
	        /**
	         * The delete button and db are reassigned on every getView call, so they refer to the
	         * row and helper of the latest bind; the delete dialog reads db when it is clicked.
	         */
	        public ImageButton btnDel;
	        private final NetworkState ns;
	    	MySQLiteHelper db;
	    public ConnectListAdapter(Context context, int textViewResourceId, ArrayList<FileDownloadInfo> objects, File file, Activity act) {
	        super(context, textViewResourceId, objects);
	        fileDir = file;
	        fact = act;
	        ns = new NetworkState(act.getApplicationContext());
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        
	        
	        final FileDownloadInfo item = this.getItem(position);
	        db = new MySQLiteHelper(getContext());
	        ViewHolder holder;
	        
	        // A new row is inflated and tagged with a holder, while a recycled row reuses its
	        // holder and only rebinds the item. The delete button is not cached, so it is looked
	        // up again either way.
	        if (row == null) {
	        		        	
	            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            row = inflater.inflate(R.layout.list_item_material, parent, false);
	                        			
                holder = new ViewHolder();
                holder.title = (TextView) row.findViewById(R.id.title);
                holder.contents = (TextView) row.findViewById(R.id.contents);
	            holder.imgv = (ImageView) row.findViewById(R.id.img);
	            holder.itm = item;
	            holder.btnD = (ImageButton) row.findViewById(R.id.imgDownload1);
	            row.setTag(holder);
	            
	            btnDel = (ImageButton) row.findViewById(R.id.imgDeleteBtn);
	        }
	        else {
	        	holder = (ViewHolder) row.getTag();
	        	holder.itm = item;
	        	btnDel = (ImageButton) row.findViewById(R.id.imgDeleteBtn);
	        }
	        
	        
	        final View rowT = row;

            // Stores the current list position on the item, as recycled rows move between
            // positions.
            holder.itm.setPosition(position);
            holder.title.setText(item.getTitle());
            holder.contents.setText(item.getContents());
	        	                            
	        
	        final ImageButton btn = holder.btnD;
          	
			// "1" marks an item as downloaded, which swaps the download button for the delete
			// button; a recycled row gets them back the other way round.
			if (holder.itm.getIsDownloaded().equals("1"))
			{
				btn.setVisibility(View.GONE);
				btnDel.setVisibility(View.VISIBLE);

			}
			else
			{
				Drawable drw = getContext().getResources().getDrawable(R.drawable.icon_download);

				btn.setImageDrawable(drw);
				btn.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.GONE);
			}

	    	// Odd positions get a light grey background and even ones white, so positions 0, 1, 2
	    	// show white, grey, white. Both branches set a colour, so a recycled row never keeps
	    	// an old one.
	    	if (position % 2 == 1)
		        row.setBackgroundColor(Color.parseColor("#f2f2f2"));

	    	else
	    		row.setBackgroundColor(Color.WHITE);

            	// Listeners are replaced on every bind and capture the final item, so a recycled
            	// row acts on the item it shows now.
            	btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
            	       
						AlertDialog.Builder builder = new AlertDialog.Builder(fact);
						builder.setTitle("Delete Video");
					    builder.setMessage("Delete" + item.getTitle() + " Now?");
					    
					    builder.setCancelable(false);
					    // The delete runs from the button in the negative slot labelled "Yes"; the
					    // one in the positive slot labelled "No" only closes the dialog.
					    builder.setNegativeButton("Yes",
					                new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int id) {

					                    	// The record is deleted first, so the rebuilt
					                    	// ConnectMaterial lists hold only the materials that
					                    	// remain, with dates formatted as "MMM dd, yyyy".
					                    	db.deleteMaterial(item.getId());
					            			ConnectMaterial.arrIds.clear();
					            			ConnectMaterial.arrInfo.clear();
					            			
					            			List<Material> lmat = db.getAllMaterial();
					            			
					            			for (Material s : lmat) {
					            				ConnectMaterial.arrIds.add(s.getId());
					            				SimpleDateFormat dispformatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());						
					            				String dt = dispformatter.format(s.getPostedDate());
					            				
					            				String title = s.getTitle();
					            								
					            				ConnectMaterial.arrInfo.add(new FileDownloadInfo(s.getId(), title, dt, s.IsDownloaded,  s.getMaterialFile(), s.getFilename(), s.getFileSize(), "",""));			
					            			}
					                    	
					                         // The file is looked up by the item's name inside
					                         // fileDir; the result of delete is ignored, so a
					                         // missing file changes nothing.
					                         File f = new File(fileDir, item.getFileName());	                    
					            		     f.delete();
					                         
					                        ConnectMaterial.arrInfo.retainAll(ConnectMaterial.arrInfo);
					                       
					                       
						                     ConnectListAdapter.this.notifyDataSetChanged();
						                     ConnectListAdapter.this.notifyDataSetInvalidated();
					                         dialog.dismiss();
					                    }
					                });

					        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						                dialog.dismiss();
						            }
						});
					    AlertDialog alert = builder.create();
					    alert.show();                                       
            	    }
					
       			  });

	       
			btn.setOnClickListener(new View.OnClickListener() {

		                @Override
		                public void onClick(View v) {
					    	MySQLiteHelper db = new MySQLiteHelper(getContext());
					    	
							// A click on an item the database already marks as downloaded does
							// nothing.
							if (!db.CheckMaterialIsDownloaded(item.getId())) {

								if (!ns.checkNetworkAvailability()) {
								      Toast toast = Toast.makeText(fact.getApplicationContext(), "No network/internet connection", Toast.LENGTH_SHORT);
								      toast.show();

									}
									else
									{
										// The item is marked QUEUED and the button disabled before
										// the dialog; either answer enables the button again, and
										// "No" leaves the task unexecuted while the item stays
										// QUEUED.
										item.setDownloadState(FileDownloadInfo.DownloadState.QUEUED);
										btn.setEnabled(false);
										btn.invalidate();
										// downloadFinished casts the callback's object to a View
										// and looks up this row's buttons in it.
										final PDFAsyncTask task = new PDFAsyncTask(item, fileDir, getContext(), PDFAsyncTask.FILETYPE.CONNECT_GROUP, fact, rowT);
										task.setHandlerListener(new IDownloadHandler() {
											@Override
											public void onDownloadFinish(Object obj, FileDownloadInfo info) {
												downloadFinished(obj,info);
											}						
										});
										
										AlertDialog.Builder builder = new AlertDialog.Builder(fact);
										builder.setTitle("Download Video");
									    builder.setMessage("Download " + item.getTitle() + " Now?");
									    
									    builder.setCancelable(false);
									    builder.setNegativeButton("Yes",
									                new DialogInterface.OnClickListener() {
									                    public void onClick(DialogInterface dialog, int id) {
									                    	btn.setEnabled(true);
									                    	title = item.getTitle();
									                        // An AsyncTask can run only once, which works here
									                        // because every click builds a new task.
									                        task.execute();                
									                        dialog.dismiss();
									                    }
									                });

									        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int id) {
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
     
				    	// The row opens a file only when the database marks the material as
				    	// downloaded; otherwise a hint to use the download icon is shown.
				    	MySQLiteHelper db = new MySQLiteHelper(getContext());
						if (!db.CheckMaterialIsDownloaded(item.getId()))
						{
							Toast toast = Toast.makeText(getContext(), "This resource is not yet downloaded, please download by hitting the download icon", Toast.LENGTH_SHORT);
					        toast.show();
						}
						else{
			                try{
		    		
					    		// The path is fileDir plus "/" plus the item's file name, sent
					    		// with MIME type application/pdf.
					    		File targetFile = new File(fileDir + "/" + item.getFileName());		                	
				                Uri targetUri = Uri.fromFile(targetFile);
				                Intent intent = new Intent(Intent.ACTION_VIEW);
				                intent.setDataAndType(targetUri, "application/pdf");
				                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
				                // adapter's context is not an Activity.
				                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		 		                
				                getContext().startActivity(intent);
	
							} catch (Exception ex) {
								// When no app can handle the intent, the exception message is
								// shown as a toast.
								Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
	    	        } 	  			
		      
		    });
	          
		         
	        return row;
	    }
	    
	    /**
	     * Only a COMPLETE state marks the item downloaded in the database and swaps the row's
	     * download button for the delete button, while the row still shows this item. Any other
	     * state changes nothing.
	     */
	    private void downloadFinished(Object obj, FileDownloadInfo info) {
			final View row = (View) obj;
			
			if (info.getDownloadState() == FileDownloadInfo.DownloadState.COMPLETE) {
		    	MySQLiteHelper db = new MySQLiteHelper(getContext());
				db.updateMaterialDownloaded(info.getId());
				
				ImageButton btn = (ImageButton) row.findViewById(R.id.imgDownload1);
		        // Reference equality ensures that a recycled row, now showing another item, is
		        // left unchanged.
		        if (btn != null && ((ViewHolder) row.getTag()).itm == info) {
		            btn.setVisibility(View.GONE);
		            row.findViewById(R.id.imgDeleteBtn).setVisibility(View.VISIBLE);
		        }
	        }
		}
	    
}
