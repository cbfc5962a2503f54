/*
 * Tests the server chooser opened from the bar button on tab 3. The chooser's radio list is
 * expected to follow the ServerId values of the seeded news rows. Choosing a server and confirming
 * stores its address, id and a local-server flag in preferences, and later fetches then use that
 * server. A second test saves the address of a local HTTP server that always fails and counts how
 * many times the list is asked for. A third test checks the message shown when the device is
 * offline.
 */
package com.velsania.cop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sun.net.httpserver.HttpServer;
import com.velsania.cop.db.MySQLiteHelper;
import com.velsania.cop.models.Servers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ChooseServerTest extends AppTest {
	/**
	 * Shared by the tests that need the dialog already showing. Startup must settle before the tab
	 * and button clicks, so the dialog's list and its "Connected" toast are in place when the
	 * tests read them.
	 */
	private void openChooser() throws Exception {
		startSettled();
		clickTab(3);
		click(bar(R.id.btnServer));
	}

	@Test
	public void listsTheServersByNameAndTheChosenOneIsSavedAndFetchedFrom() throws Exception {
		row("news", "Id", "N1", "Title", "Main news", "NewsType", 1, "ServerId", "1", "DatePosted", date(0, 2), "PostedBy", "A", "NewsContent", "x");
		row("news", "Id", "N2", "Title", "Chapel news", "NewsType", 1, "ServerId", "2", "DatePosted", date(0, 3), "PostedBy", "B", "NewsContent", "y");
		serve();
		openChooser();

		RadioGroup group = (RadioGroup) dialog().findViewById(R.id.serverGrp);
		assertEquals(2, group.getChildCount());
		assertEquals("Main", ((RadioButton) group.getChildAt(0)).getText().toString());
		assertEquals("Chapel", ((RadioButton) group.getChildAt(1)).getText().toString());
		assertEquals("Connected", toast());

		// Picks "Chapel", whose news row carried ServerId "2". That is why the saved
		// last_server_id is 2 and only "Chapel news" shows afterwards.
		group.getChildAt(1).performClick();
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(server.baseUrl(), prefs().getString("last_server", null));
		assertEquals(2, prefs().getInt("last_server_id", 0));
		assertFalse(prefs().getBoolean("isInternetServer", true));
		assertEquals("Connecting to Chapel", toast());

		clickTab(1);
		clickRow(R.id.eventLst, 0);
		waitFor("the news", () -> !titles(R.id.sermonList).isEmpty());
		assertEquals(List.of("Chapel news"), titles(R.id.sermonList));
	}

	@Test
	public void aServerListThatFailsIsAskedForOnceMoreOnly() throws Exception {
		serve();
		startSettled();
		AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system choose a free port, which getAddress reads back for the saved
		// address. Every request is counted and answered with status 500 and no body (length -1).
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			asked.incrementAndGet();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		// the member chose this server earlier, and its list is kept
		String address = "http://127.0.0.1:" + failing.getAddress().getPort();
		prefs().edit().putString("last_server", address).commit();
		// The preference, the static address and the stored server row are all set, so the
		// chooser's request goes to the failing server.
		MainTabFragmentActivity.nServerAddress = address;
		new MySQLiteHelper(activity).addServer(new Servers(1, "Main", address, 1));
		clickTab(3);
		click(bar(R.id.btnServer));
		waitFor("the second ask", () -> asked.get() >= 2);
		// After the second request arrives, the loop pumps the looper for about 400 ms (20 rounds
		// of 20 ms). Any third request would have time to arrive before the count is checked.
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(20);
		}
		// The server is stopped before the assertion, so it ends even when the count is not 2.
		failing.stop(0);
		assertEquals(2, asked.get());
	}

	@Test
	public void withoutNetworkItSaysSo() throws Exception {
		serve();
		start();
		offline();
		clickTab(3);
		click(bar(R.id.btnServer));
		assertEquals("No Network/Internet Connection", shadowOf(dialog()).getMessage().toString());
	}
}
