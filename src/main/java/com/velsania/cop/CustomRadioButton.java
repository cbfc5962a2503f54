/*
 * RadioButton that also carries a server URL, a server name and an internet-server flag, which
 * starts out true. Its only constructor takes a Context, so it is built in code and not inflated
 * from XML.
 */
package com.velsania.cop;

import android.content.Context;
import android.widget.RadioButton;

public class CustomRadioButton extends RadioButton {
	
	 public String ServerURL;
	 
	 private String ServerNAME;
	 
	 private boolean isInternetServer = true;
        
      public CustomRadioButton(Context context){
             super(context);
      }

	public String getServerURL() {
		return ServerURL;
	}

	public void setServerURL(String pServerURL) {
		this.ServerURL = pServerURL;
	}

	public String getServerNAME() {
		return ServerNAME;
	}
	
	public void setServerNAME(String serverNAME) {
		this.ServerNAME = serverNAME;
	}


	public boolean isInternetServer() {
		return isInternetServer;
	}

	public void setInternetServer(boolean isInternetServer) {
		this.isInternetServer = isInternetServer;
	}

}
