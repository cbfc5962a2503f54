/*
 * Robolectric tests of the sermon outline screen. Each test seeds rows through the inherited
 * helpers, starts the app and checks the titles the list shows. The tests cover newest-first order
 * within this month, a refresh that fetches again, an offline start that shows only what was
 * cached, the "Show more" row that adds one earlier month, and opening a sermon's contents and
 * coming back.
 */
package com.velsania.cop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class SermonTest extends AppTest {
	private static final String SHOW_MORE = "Show more";

	/**
	 * Builds a "sermons" row with the same string as both TopicDate and TopicTime, and with
	 * Contents wrapping the title in a paragraph, which the detail test compares word for word.
	 */
	private JSONObject sermon(String id, String title, String date, String serverId) throws Exception {
		return row("sermons", "Id", id, "Title", title, "TopicDate", date, "TopicTime", date, "PreparedBy", "Ps",
				"Contents", "<p>" + title + " notes</p>", "ServerId", serverId);
	}

	@Test
	public void thisMonthsSermonsAreListedNewestFirstAndRefreshFetchesAgain() throws Exception {
		sermon("S1", "First", date(0, 3), "1");
		sermon("S2", "Second", date(0, 10), "1");
		// Same day as Second but at 12:30 instead of 10:00, so Noon must come before Second. The
		// replace only works if date() puts "T10:00" in its string. S9 belongs to server 2 and S0
		// to last month, and neither may appear.
		sermon("S4", "Noon", date(0, 10).replace("T10:00", "T12:30"), "1");
		sermon("S9", "Other church", date(0, 11), "2");
		sermon("S0", "Last month", date(-1, 11), "1");
		serve();
		start();
		waitForSermons();
		assertEquals(List.of("Noon", "Second", "First", SHOW_MORE), titles(R.id.sermonList));

		// Added to the server's list only, not to the seed, so it can appear only through the
		// fetch that the refresh starts.
		server.data.getJSONArray("sermons").put(new JSONObject().put("Id", "S3").put("Title", "Third")
				.put("TopicDate", date(0, 12)).put("TopicTime", date(0, 12)).put("ServerId", "1"));
		click(bar(R.id.btnRefresh));
		waitForSermons();
		assertEquals(List.of("Third", "Noon", "Second", "First", SHOW_MORE), titles(R.id.sermonList));
	}

	@Test
	public void offlineTheCachedSermonsShowWithoutAFetch() throws Exception {
		sermon("S1", "Cached", date(0, 3), "1");
		serve();
		start();
		waitForSermons();
		sermon("S2", "Not fetched", date(0, 4), "1");
		// The row that sermon() just appended to the seed is put on the server too, so its absence
		// below shows the offline start read only the cache.
		server.data.getJSONArray("sermons").put(seed.getJSONArray("sermons").get(1));
		offline();
		start();
		assertEquals("No network/internet connection", toast());
		assertEquals(List.of("Cached", SHOW_MORE), titles(R.id.sermonList));
	}

	@Test
	public void showMoreAddsThePreviousMonthAlsoAfterAStartFromTheCache() throws Exception {
		sermon("S1", "This month", date(0, 3), "1");
		sermon("S0", "Last month", date(-1, 20), "1");
		sermon("S8", "Two months ago", date(-2, 20), "1");
		serve();
		start();
		waitForSermons();
		// the next start shows this month from the cache and fetches nothing
		SermonOutline.dd = null;
		MainActivity.isViewCreated = false;
		start();
		assertEquals(List.of("This month", SHOW_MORE), titles(R.id.sermonList));

		// Row 1 is the "Show more" row, since this month holds one sermon.
		clickRow(R.id.sermonList, 1);
		assertEquals("Loading Previous Sermon", toast());
		waitFor("last month's sermon", () -> titles(R.id.sermonList).contains("Last month"));
		// "Two months ago" stays out, so one tap adds exactly one earlier month.
		assertEquals(List.of("This month", "Last month", SHOW_MORE), titles(R.id.sermonList));
	}

	@Test
	public void aSermonOpensWithItsContentsAndBackReturnsToTheList() throws Exception {
		// The title holds %, # and a non-ASCII letter, and the assert below checks they reach the
		// WebView's loadDataWithBaseURL data unchanged.
		sermon("S1", "Grace 100% #1 café", date(0, 3), "1");
		serve();
		start();
		waitForSermons();
		clickRow(R.id.sermonList, 0);
		waitForScreen(SermonDetails.class);
		WebView page = (WebView) view(R.id.webView1);
		assertEquals("<p>Grace 100% #1 café notes</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

		click(bar(R.id.btnBack));
		waitForScreen(SermonOutline.class);
		assertTrue(titles(R.id.sermonList).contains("Grace 100% #1 café"));
	}
}
