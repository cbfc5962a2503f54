/*
 * Hosts four tabs whose own content views are empty placeholders; every real screen is a support
 * fragment that show() swaps into contentLayout. onCreate loads the orientation and the saved
 * server settings into statics, builds the tabs, then calls onTabChanged itself, because the
 * listener is set only after the tabs are added and has not fired for the starting tab. Screens
 * move forward through viewFragmentDetails with a screen number and return through
 * switchBackFragments. The public statics are how one screen hands its choice, such as a row id or
 * song, to the next.
 */
package com.velsania.cop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The four tabs. Every screen is a fragment shown in contentLayout; the statics carry the chosen
 * server and the row a list screen hands to its detail screen.
 */
public class MainTabFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	/**
	 * Base address that API paths are appended to, as in VisitRequestForm's visitation post; set
	 * from savedServer in onCreate.
	 */
	public static String nServerAddress;
	/**
	 * Read in onCreate from "last_server_id", falling back to 1 when nothing was saved.
	 */
	public static int nSelServerId;
	/**
	 * Read in onCreate from "isInternetServer", falling back to true.
	 */
	public static boolean isInternetServer;
	/** 1 in landscape, where the screens hide their header picture. */
	public static int orientainIndicator;
	/**
	 * Set by a list screen before it calls viewFragmentDetails; screens 5, 6 and 7 all receive
	 * this same value as their "id" argument.
	 */
	public static String nSelSermonId;
	public static String strServiceTitle;
	/** The logged-in member, "" when none. */
	public static String userId = "";
	public static String sAskPastorId;
	public static String sSongFileName;
	public static String sSongTitle;
	public static String sSongID;

	/**
	 * Found and set up in onCreate; switchBackFragments compares against its current tag.
	 */
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_fragment);
		// Computed once here, so each screen reads the value this activity had when it was
		// created.
		orientainIndicator = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
		// getPreferences is this activity's own preference file, the same file savedServer and
		// onTabChanged read.
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		nServerAddress = savedServer(this);
		nSelServerId = pref.getInt("last_server_id", 1);
		isInternetServer = pref.getBoolean("isInternetServer", true);

		// A TabHost found by id must have setup() called before any addTab.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		addTab("Tab1", "Sermon", R.drawable.icon_sermon_s);
		addTab("Tab2", "Events", R.drawable.icon_events_s);
		addTab("Tab3", "Media", R.drawable.icon_media_s);
		addTab("Tab4", "Connect", R.drawable.icon_connect_s);
		tabHost.setOnTabChangedListener(this);
		// Shows the first screen of whichever tab is current after the tabs are added.
		onTabChanged(tabHost.getCurrentTabTag());
	}

	/** The server address last chosen, else the server_address setting. */
	static String savedServer(Activity activity) {
		// Uses the server_address string resource whenever "last_server" has never been saved.
		return activity.getPreferences(Context.MODE_PRIVATE).getString("last_server",
				activity.getString(R.string.server_address));
	}

	private void addTab(String tag, String label, int icon) {
		// Inflated without a parent, so the tab layout's own root parameters are not applied.
		View indicator = getLayoutInflater().inflate(R.layout.tab, null);
		((ImageView) indicator.findViewById(R.id.icon)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.lbltab)).setText(label);
		// Each tab returns one empty view; the visible screen lives in contentLayout instead.
		final View empty = new View(this);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return empty;
			}
		}));
	}

	/** Shows the first screen of the tab with the given tag. */
	@Override
	public void onTabChanged(String tab) {
		// Re-read on every tab change, so the static follows whatever was last saved under
		// "userId", with "" when nothing is stored.
		userId = getPreferences(Context.MODE_PRIVATE).getString("userId", "");
		// "Tab1" and any unknown tag fall through to SermonOutline.
		if ("Tab2".equals(tab)) show(new TabFragmentEvents());
		else if ("Tab3".equals(tab)) show(new TabFragmentMedia());
		else if ("Tab4".equals(tab)) show(new TabFragmentConnect());
		else show(new SermonOutline());
	}

	/** Goes to the tab with the given tag and shows its first screen again. */
	public void switchBackFragments(String tab) {
		// Selecting the tab that is already current does not fire the listener, so onTabChanged is
		// called directly to reset that tab to its first screen.
		if (tab.equals(tabHost.getCurrentTabTag())) {
			onTabChanged(tab);
		} else {
			tabHost.setCurrentTabByTag(tab);
		}
	}

	/**
	 * Maps a screen number to a new fragment; numbers without a case, such as 1, 4 or 9, return
	 * without changing the screen.
	 */
	public void viewFragmentDetails(int screen) {
		Fragment f;
		switch (screen) {
		case 2: f = new NewsAnnouncement(); break;
		case 3: f = new ServiceSchedule(); break;
		case 5: f = new SermonDetails(); break;
		case 6: f = new ServiceScheduleDetail(); break;
		case 7: f = new NewsAnnouncementDetail(); break;
		case 8: f = new VideosThisWeek(); break;
		case 10: f = new ConnectMaterial(); break;
		case 11: f = new TopWorshipSongs(); break;
		case 12: f = new ChildrenReviewSheet(); break;
		case 13: f = new IServeForm(); break;
		case 14: f = new VisitRequestForm(); break;
		case 15: f = new AskPastor(); break;
		case 16: f = new ForTheYouthFrag(); break;
		case 17: f = new AskThePastorForm(); break;
		case 18: f = new VideoSubMenus(); break;
		case 19: f = new VideosConnectDvd(); break;
		case 20: f = new VideosSpecial(); break;
		case 21: f = new SubmitFormComplete(); break;
		case 22: f = new VisitFormComplete(); break;
		case 23: f = new AskPastorView(); break;
		case 24: f = new TopWorshipSongPlayer(); break;
		case 25: f = new AskThePastorMain(); break;
		case 26: f = new AskThePastorCode(); break;
		case 27: f = new AskThePastorAnswer(); break;
		case 28: f = new AskThePastorAnsForm(); break;
		default: return;
		}
		// Only the sermon, schedule and news detail screens take the selected id as an argument;
		// the others read statics or nothing.
		if (screen == 5 || screen == 6 || screen == 7) {
			Bundle args = new Bundle();
			args.putString("id", nSelSermonId);
			f.setArguments(args);
		}
		show(f);
	}

	private void show(Fragment f) {
		// Tags the fragment with its simple class name, so it can later be found by a tag such as
		// "SermonDetails"; commit runs asynchronously.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.contentLayout, f, f.getClass().getSimpleName()).commit();
	}

	public void viewServerLisFragment() {
		ServerList.newInstance().show(getSupportFragmentManager(), "ServerList");
	}

	public void viewAboutFragment() {
		new AlertDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.about_fragment, null))
				.setPositiveButton("OK", null).show();
	}
}
