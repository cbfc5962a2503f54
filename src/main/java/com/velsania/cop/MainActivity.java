package com.velsania.cop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen: shows the church's picture for a moment, then opens the tabs.
 */
public class MainActivity extends Activity {
	/** True once the sermon list has been fetched, so showing it again reads the cache. */
	public static boolean isViewCreated;
	/** The month "Show more" reached after stepping back past January; 0 before that. */
	public static int iMonth;
	/** True once the Connect DVD list has been fetched. */
	public static boolean isDownloaded;
	public static boolean isDownloadedSpecial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(MainActivity.this, MainTabFragmentActivity.class));
				finish();
			}
		}, 1500);
	}
}
