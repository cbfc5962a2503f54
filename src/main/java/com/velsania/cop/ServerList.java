/*
 * Shows a dialog for choosing a server from a list that the current server's API returns, and
 * stores the choice in static fields of MainTabFragmentActivity and in the activity's preferences.
 * With no network, the dialog holds only a message and an OK button. If the local server table
 * already has rows, the dialog is returned at once and downloadData refreshes the table in the
 * background; on HTTP 200 it rebuilds the lists and radio buttons from the database. If the table
 * is empty, populateServer runs getServerList on a worker thread and polls a volatile flag until
 * the fetch ends, then builds the buttons. Five parallel lists carry the fetched servers from the
 * fetch code to fillServerList.
 */
package com.velsania.cop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.Servers;

import java.util.ArrayList;
import java.util.List;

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

public class ServerList extends DialogFragment
{
	/**
	 * The five lists are parallel: index i in each describes the same server, and fillServerList
	 * reads index i from all of them, so they must be cleared and filled together and keep equal
	 * length.
	 */
	ArrayList<String> serverIDList = new ArrayList<String>();
	ArrayList<String> serverList = new ArrayList<String>();
	ArrayList<String> serverURLList = new ArrayList<String>();
	/**
	 * Holds the same ServerName value as serverList; the radio text comes from serverList, while
	 * this copy is stored on the button and shown in the connecting toast.
	 */
	ArrayList<String> serverNAME = new ArrayList<String>();
	ArrayList<String> serverLocationList = new ArrayList<String>();
	Context con;
	/**
	 * Saved server base URL read in onCreateDialog; getServerList appends the API path to it, and
	 * a failed refresh retries against it.
	 */
	String server;
	MySQLiteHelper db;
	
	/**
	 * Volatile because the worker thread sets it in getServerList's finally block while
	 * populateServer's loop reads it on another thread.
	 */
	volatile boolean isServerListFetchFinished = false;
	/** Set once the refresh was tried again, so a server that keeps failing is not asked forever. */
	boolean isRetried = false;
	NetworkState ns;
	/**
	 * Static, and replaced with a new builder on every onCreateDialog call.
	 */
	public static AlertDialog.Builder alertDialogBuilder;
	View view;
	RadioGroup serverGroup;
	
	public static ServerList newInstance()
	{
		ServerList frag = new ServerList();
		return frag;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new MySQLiteHelper(getActivity());
		server = MainTabFragmentActivity.savedServer(getActivity());
		ns = new NetworkState(getActivity().getApplicationContext());
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.serverlist_fragment, null);
		AlertDialog dialog;
		
		// Without a network the content view is never set and serverGroup stays unassigned.
		if(!ns.checkNetworkAvailability())
		{
			alertDialogBuilder.setMessage("No Network/Internet Connection");
	        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog,int id) 
	            {
	                dialog.cancel();
	            }

				
	        });
	        dialog = alertDialogBuilder.create();
		}
		else
		{
			// With cached rows the list is filled later, when downloadData finishes. With an empty
			// table, populateServer fills it before the dialog is built.
			if(db.getServerCount() > 0)
			{
				// This refresh uses the static nServerAddress, whereas populateServer's fetch uses
				// the saved server field.
				String url = MainTabFragmentActivity.nServerAddress + "/api/Servers/GetServersList";
				downloadData dd = new downloadData();
				dd.execute(url);
			}
			else
			{
				populateServer();
			}
			
			alertDialogBuilder.setView(view);
			alertDialogBuilder.setTitle("Choose Server");
			alertDialogBuilder.setCancelable(false)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								
								try 
								{							
									// Each radio button's id was set to its server Id in
									// fillServerList, so the checked id is the chosen server's Id.
									// RadioGroup returns -1 when nothing is checked, and then no
									// child matches below.
									MainTabFragmentActivity.nSelServerId= serverGroup.getCheckedRadioButtonId();
									
									SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);							
									SharedPreferences.Editor editor = pref.edit(); 
									String LastServerAddressList = "";
									String LastServeridList = "";
									// The checked child becomes the current server. Every other
									// child is appended to the comma-separated URL and id lists.
									for( int i = 0 ; i < serverGroup.getChildCount() ; i++ )
									{
										if(serverGroup.getCheckedRadioButtonId() == serverGroup.getChildAt(i).getId())
										{
									        // The cast relies on every child being a
									        // CustomRadioButton, which fillServerList is the only
									        // code here to add.
									        MainTabFragmentActivity.nServerAddress = ((CustomRadioButton)serverGroup.getChildAt(i)).getServerURL();
											MainTabFragmentActivity.isInternetServer = ((CustomRadioButton)serverGroup.getChildAt(i)).isInternetServer();
									        
											editor.putString("last_server",MainTabFragmentActivity.nServerAddress); 
											editor.putInt("last_server_id",MainTabFragmentActivity.nSelServerId);
											editor.putBoolean("isInternetServer",MainTabFragmentActivity.isInternetServer);
											// commit writes synchronously, so the stored choice is
											// on disk before the dialog closes.
											editor.commit();
											
										
										// The database rows are only checked for null. The toast
										// name comes from the radio button itself.
										List<Servers> servers=db.getAllServers();
										if(servers!=null)
										{
											if(((CustomRadioButton)serverGroup.getChildAt(i)).getServerNAME()!=null)
											{
											Toast.makeText(getActivity().getApplicationContext(), "Connecting to " + 
											       ((CustomRadioButton)serverGroup.getChildAt(i)).getServerNAME(), Toast.LENGTH_LONG).show();
											}
										}
										
										}
									    else
									    {
									    	
									    	// Each entry gets a leading comma, so unchecked
									    	// servers with URLs a and b are stored as ",a,b". Both
									    	// keys are rewritten after every append, so the last
									    	// write holds all unchecked servers.
									    	LastServerAddressList = LastServerAddressList + "," + 
									    							((CustomRadioButton)serverGroup.getChildAt(i)).getServerURL();
									    	LastServeridList = LastServeridList + "," +
									    								serverGroup.getChildAt(i).getId();
									    	
				                           editor.putString("last_serverList",LastServerAddressList);
				                           editor.putString("last_server_idList",LastServeridList);
				                           editor.commit();
									    }
									}
								}
								catch(Exception ex)
								{
									// If the list was never filled, serverGroup is null; the
									// resulting exception is caught here and the dialog still
									// closes below.
									ex.printStackTrace();
								}
								dialog.dismiss();
							}

						});
			
			// add cancel button
			alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int arg1) 
				{
					dialog.cancel();
				}
			});
			
			dialog = alertDialogBuilder.create();
		}
		
		return dialog;
	}
	
	/**
	 * Starts getServerList on a new thread and checks the flag once a second. It returns only
	 * after the fetch has ended, whether it succeeded or failed, because the flag is set in a
	 * finally block.
	 */
	public void populateServer() 
	{
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				getServerList();
			}
		});

		thread.start();
		
		// wait till the fetch is finished
		while(!isServerListFetchFinished)
		{
			try 
			{
				// Interruptions are swallowed, so the loop keeps waiting until the flag turns
				// true.
				Thread.sleep(1000);
			} 
			catch (Exception e1) {
			}
		}
		
		// fill the radio group with the fetched servers
		fillServerList();
	}

	/**
	 * Creates one CustomRadioButton per index of the parallel lists and adds each to whatever
	 * children the group already holds. Button i gets text, id, URL, name and location from index
	 * i.
	 */
	public void fillServerList()
	{
		try
		{
			List<CustomRadioButton> allRadio=new ArrayList<CustomRadioButton>();
			serverGroup = (RadioGroup)view.findViewById(R.id.serverGrp);
			
			for(int i=0; i < serverIDList.size(); i++)
			{
				allRadio.add(new CustomRadioButton(getActivity().getApplicationContext()));
				serverGroup.addView(allRadio.get(i));
				allRadio.get(i).setText(serverList.get(i));
				allRadio.get(i).setTextColor(Color.parseColor("#000000"));
				
				// set server id as ID
				allRadio.get(i).setId(Integer.parseInt(serverIDList.get(i)));
				allRadio.get(i).setServerURL(serverURLList.get(i));
				allRadio.get(i).setServerNAME(serverNAME.get(i));
				// "Internet" is the marker both fetch paths put in serverLocationList; anything
				// else counts as a local server.
				if(serverLocationList.get(i).equalsIgnoreCase("Internet"))
				{
					allRadio.get(i).setInternetServer(true);
				}
				else
				{
					allRadio.get(i).setInternetServer(false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the five lists, empties the server table, then fetches and refills both the lists and
	 * the table row by row. An exception partway through leaves only the servers read so far in
	 * each.
	 */
	public void getServerList() 
	{
			serverIDList.clear();
			serverList.clear();
			serverURLList.clear();
			serverLocationList.clear();
			serverNAME.clear();
			
			// Create a new HttpClient and Get request, with the same timeouts as the refresh, so
			// the dialog waits for a stalled server no longer than that
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(server + "/api/Servers/GetServersList");
			
			// The table is deleted before the request runs, so a failed request leaves it empty.
			try 
			{
				//delete Servers informations
				db.deleteAllServers();
				
				// Execute HTTP Get Request
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity r_entity = response.getEntity(); 
							
				String jsonString = EntityUtils.toString(r_entity);
                JSONArray jArray = new JSONArray(jsonString);

                for (int i = 0; i < jArray.length(); i++)
                {
                   JSONObject jObj = jArray.getJSONObject(i);
                   serverIDList.add(jObj.getString("Id"));                     
                   serverList.add(jObj.getString("ServerName"));
                   serverURLList.add(jObj.getString("ServerUrl"));
                   serverNAME.add(jObj.getString("ServerName"));
                   	// The flag is compared as trimmed text with case ignored, so " true " counts
                   	// as Internet and any other value counts as Local.
                   	if(jObj.getString("IsInternetServer").trim().equalsIgnoreCase("True"))
                   	{
                   		serverLocationList.add("Internet");
                   	}
                   	else
                   	{
                   		serverLocationList.add("Local");
                   	}
                   
                 //add servers infomration
                   db.addServer(new Servers(Integer.parseInt(jObj.getString("Id")), jObj.getString("ServerName"), jObj.getString("ServerUrl") 
                    	   ,jObj.getString("IsInternetServer").trim().equalsIgnoreCase("True") ? 1 : 0));
                   
                   // A "Connected" toast is posted to the UI thread for each server read, not once
                   // per fetch.
                   getActivity().runOnUiThread(new Runnable() {
                	   public void run() {
                		   Toast.makeText(getActivity().getApplicationContext(), 
                				   "Connected", Toast.LENGTH_LONG).show();
                	   }
                   });
                }
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// Set in finally, so populateServer's wait ends even when the request or parsing
				// throws.
				isServerListFetchFinished = true;
			}
	}
	
	/**
	 * Background refresh: downloads the list, replaces the server table, and returns the HTTP
	 * status code as text. onPostExecute rebuilds the list from the database on "200", otherwise
	 * retries once.
	 */
	private class downloadData extends AsyncTask<String, Void, String> {
		 
		 /**
		  * Stays "" when the request or JSON parsing fails before the status is read, which sends
		  * onPostExecute to the retry branch.
		  */
		 String ret="";
	        @Override
	        protected String doInBackground(String... urls) {
	        	
	        	String url = urls[0];
	            
		           HttpParams httpParameters = new BasicHttpParams();
		           int timeoutConnection = 3000;
		           	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		           // Set the default socket timeout (SO_TIMEOUT) 
		           // in milliseconds which is the timeout for waiting for data.
		           int timeoutSocket = 5000;
		           HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		           HttpClient httpclient = new DefaultHttpClient(httpParameters);
		           HttpGet httpGet = new HttpGet(url);
		           
		        // Execute HTTP Get Request
		    		try {
		    			HttpResponse response = httpclient.execute(httpGet);
		    			HttpEntity r_entity = response.getEntity(); 
		    						String jsonString = EntityUtils.toString(r_entity);
		                            JSONArray jArray = new JSONArray(jsonString);
		                            // The status is read only after the body parsed as a JSON
		                            // array, so a 200 with a non-array body still yields "".
		                            ret=String.valueOf(response.getStatusLine().getStatusCode());
		                            // The old rows are deleted only once the response has parsed,
		                            // so an unusable response keeps the previous table.
		                            db.deleteAllServers();
		    		                for (int i = 0; i < jArray.length(); i++)
		    		                {
		    		                   JSONObject jObj = jArray.getJSONObject(i);
		    		                  
		    		                   int intServer;
		    		                   if(jObj.getString("IsInternetServer").trim().equalsIgnoreCase("True"))
		    		                   	{
		    		                	   intServer = 1;
		    		                   	}
		    		                   	else
		    		                   	{
		    		                   		intServer = 0;
		    		                   	}
		    		                   
		    		                 //add servers infomration
		    		                   db.addServer(new Servers(Integer.parseInt(jObj.getString("Id")), jObj.getString("ServerName"), jObj.getString("ServerUrl") 
		    		                    	   ,intServer));
		    		                }
		    		} 
		    		catch (Exception e) 
		    		{
		    			e.printStackTrace();
		    		}  
		    		return ret;
	        }
	        
	        @Override
	        protected void onPostExecute(String result)
	        {
	        	// nothing to fill once the dialog is closed
	        	if (getActivity() == null) return;
	        	//if server responds with 200 fill data on list
	        		if (result.equals("200"))
	        		{
	        			
	    	                // The lists are rebuilt from the stored rows, not from the response,
	    	                // so they match what doInBackground saved.
	    	                List<Servers> lservers = db.getAllServers();
	    	              
	    	                serverIDList.clear();
	    		            serverList.clear();
	    		            serverURLList.clear();
	    		            serverLocationList.clear();
	    		            serverNAME.clear();
	    		            try {
	    		            	for (Servers s : lservers){
	    	                        
	    	                        serverIDList.add(String.valueOf(s.getID()));
	    	                        serverList.add(s.getServerName());
	    	                        serverURLList.add(s.getServerUrl());
	    	                        serverNAME.add(s.getServerName());
	    	                       	// A server counts as Internet only when the stored flag's text
	    	                       	// form reads "true", with case ignored.
	    	                       	if(String.valueOf(s.getIsInternetServer()).equalsIgnoreCase("True"))
	    	      		            {
	    	                       		serverLocationList.add("Internet");
	    	      		            }
	    	                    	else
	    	      		            {
	    	      		                serverLocationList.add("Local");
	    	      		            }
	    	                    }//end of for(Servers s: lservers)
						} catch (Exception e) {
							e.printStackTrace();
						}
	    	                fillServerList();
	    	                // The helper is closed after the lists have been drawn from it.
	    	                db.close();
	    	               
	        		}
	        		else
	        		{
	        			//try to connect again with last sever, once
	        			SharedPreferences prefServ = getActivity().getSharedPreferences("servereal", Context.MODE_PRIVATE);
	        			// Writes the saved server under the key and then reads the same key back,
	        			// so the retry URL and nServerAddress both come from the server field.
	        			prefServ.edit().putString("serverreal", server).commit();
	        			// isRetried allows one retry per dialog instance; a second failure does
	        			// nothing.
	        			if(prefServ != null && !isRetried)
	        			{
	        				isRetried = true;
	        				MainTabFragmentActivity.nServerAddress= prefServ.getString("serverreal", "");			
	        				String url = MainTabFragmentActivity.nServerAddress + "/api/Servers/GetServersList";
	        				downloadData dd = new downloadData();
	        				dd.execute(url);
	        			}
	        		}
	              
	        }//end of onPostExecute
	 }//end of downloadData
}
