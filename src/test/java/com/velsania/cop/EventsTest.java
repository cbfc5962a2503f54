/*
 * Tests the Events tab, where list row 0 opens news and announcements and row 1 opens service
 * schedules. The news list shows only this month's items, newest first, and a tapped item shows
 * its title in the bar and its HTML in a WebView. The schedules list shows each location once,
 * even after two overlapping refreshes. A tapped location shows its name, its address and its
 * services, each labelled with a weekday name.
 */
package com.velsania.cop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventsTest extends AppTest {
	/**
	 * Every test starts the fake server and the app here, so rows must be seeded before this call.
	 */
	private void openEvents(int row) throws Exception {
		serve();
		startSettled();
		clickTab(1);
		clickRow(R.id.eventLst, row);
	}

	@Test
	public void upcomingEventsListThisMonthsNewsAndOneOpensWithItsContents() throws Exception {
		// News types 1 and 2 both list. Cantata (day 20) sits above Outreach (day 9), and "Old
		// news" from last month is left out.
		row("news", "Id", "N1", "Title", "Cantata", "NewsType", 1, "ServerId", "1", "DatePosted", date(0, 20),
				"PostedBy", "Music", "NewsContent", "<p>Sing along</p>");
		row("news", "Id", "N2", "Title", "Outreach", "NewsType", 2, "ServerId", "1", "DatePosted", date(0, 9),
				"PostedBy", "Missions", "NewsContent", "<p>Bring food</p>");
		row("news", "Id", "N0", "Title", "Old news", "NewsType", 2, "ServerId", "1", "DatePosted", date(-1, 9),
				"PostedBy", "Missions", "NewsContent", "<p>Past</p>");
		openEvents(0);
		waitForScreen(NewsAnnouncement.class);
		waitFor("the news", () -> !titles(R.id.sermonList).isEmpty());
		assertEquals(List.of("Cantata", "Outreach"), titles(R.id.sermonList));

		clickRow(R.id.sermonList, 1);
		waitForScreen(NewsAnnouncementDetail.class);
		assertEquals("Outreach", ((TextView) bar(R.id.txtTitle)).getText().toString());
		// The WebView must receive NewsContent unchanged as its data.
		assertEquals("<p>Bring food</p>", shadowOf((WebView) view(R.id.webView1)).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * Reads each row of the details list as "day contents", e.g. "Wednesday Prayer", so weekday
	 * and remark are checked together.
	 */
	private List<String> details() {
		List<String> lines = new ArrayList<String>();
		for (View row : rowViews((ListView) view(R.id.listDetails))) {
			lines.add(((TextView) row.findViewById(R.id.txtDay)).getText() + " " + ((TextView) row.findViewById(R.id.contents)).getText());
		}
		return lines;
	}

	@Test
	public void serviceSchedulesListTheLocationsAndOneOpensWithItsServicesOnceAlsoAfterRefresh() throws Exception {
		row("locations", "Id", "L1", "LocationName", "Sanctuary", "Address", "12 Hope St", "ServerId", "1");
		row("locations", "Id", "L2", "LocationName", "Chapel", "Address", "3 Cedar Rd", "ServerId", "1");
		// Only L2's two services should show on the Chapel screen, and L1's "Youth" is left out.
		// WeekDay 3 shows as Wednesday and 7 as Sunday, with Prayer listed before Morning even
		// though Morning was seeded first.
		row("schedules", "Id", 1, "ServiceScheduleId", "L2", "WeekDay", 7, "ServiceTime", date(0, 1), "Remarks", "Morning");
		row("schedules", "Id", 2, "ServiceScheduleId", "L2", "WeekDay", 3, "ServiceTime", date(0, 1), "Remarks", "Prayer");
		row("schedules", "Id", 3, "ServiceScheduleId", "L1", "WeekDay", 5, "ServiceTime", date(0, 1), "Remarks", "Youth");
		openEvents(1);
		waitForScreen(ServiceSchedule.class);
		waitFor("the locations", () -> !titles(R.id.sermonList).isEmpty());
		assertEquals(List.of("Sanctuary", "Chapel"), titles(R.id.sermonList));

		// two quick refreshes, the second before the first has answered
		long done = tasksDone();
		assertTrue(bar(R.id.btnRefresh).performClick());
		assertTrue(bar(R.id.btnRefresh).performClick());
		waitFor("both refreshes", () -> tasksDone() >= done + 2);
		idle();
		assertEquals(List.of("Sanctuary", "Chapel"), titles(R.id.sermonList));

		clickRow(R.id.sermonList, 1);
		waitForScreen(ServiceScheduleDetail.class);
		assertEquals("Chapel", ((TextView) view(R.id.sermonTitle)).getText().toString());
		assertEquals("3 Cedar Rd", ((TextView) view(R.id.sermonMeta)).getText().toString());
		assertEquals(List.of("Wednesday Prayer", "Sunday Morning"), details());
	}
}
