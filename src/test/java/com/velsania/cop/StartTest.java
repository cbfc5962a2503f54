/*
 * One Robolectric test of the app's start: the tab host has four tabs, the first labelled Sermon
 * and showing the sermon outline; each tab opens its own first screen; and the About button opens
 * a dialog whose first child shows the app name.
 */
package com.velsania.cop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void splashOpensFourTabsEachWithItsFirstScreenAndTheAboutScreen() throws Exception {
		serve();
		start();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals("Sermon", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.lbltab)).getText());
		assertTrue(screen() instanceof SermonOutline);
		assertEquals("Sermon Outline", ((TextView) bar(R.id.txtTitle)).getText());
		waitForSermons();

		Class<?>[] first = { SermonOutline.class, TabFragmentEvents.class, TabFragmentMedia.class, TabFragmentConnect.class };
		// Tabs are visited from 3 down to 0, so every click moves off the tab that is current,
		// including the last one back to tab 0.
		for (int i = 3; i >= 0; i--) {
			clickTab(i);
			assertTrue(first[i].isInstance(screen()));
		}

		click(bar(R.id.btnAbout));
		assertTrue(dialog().isShowing());
		ViewGroup about = (ViewGroup) shadowOf(dialog()).getView();
		assertEquals(activity.getString(R.string.app_name), ((TextView) about.getChildAt(0)).getText().toString());
	}
}
