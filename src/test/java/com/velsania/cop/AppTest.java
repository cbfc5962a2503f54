package com.velsania.cop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import churchserver.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Runs the app from MainActivity under Robolectric against an in-process stand-in server whose
 * data each test makes. The real TabHost runs, so its tabs can be clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	static final String[] LISTS = { "members", "passwordEmails", "sermons", "news", "locations", "schedules",
			"questions", "youth", "material", "reviewSheets", "videos", "connectDvd", "specialVideos", "songs",
			"iServe", "visits" };

	@Rule
	public final TemporaryFolder temporary = new TemporaryFolder();
	protected JSONObject seed;
	protected File folder;
	protected StandInServer server;
	protected MainTabFragmentActivity activity;

	@Before
	public void makeSeed() throws Exception {
		MainActivity.isViewCreated = false;
		MainActivity.iMonth = 0;
		MainActivity.isDownloaded = false;
		MainActivity.isDownloadedSpecial = false;
		SermonOutline.dd = null;
		AskThePastorMain.isQuestion = 0;
		folder = temporary.getRoot();
		seed = new JSONObject();
		for (String list : LISTS) {
			seed.put(list, new JSONArray());
		}
		seed.put("servers", new JSONArray()
				.put(new JSONObject().put("Id", 1).put("ServerName", "Main").put("IsInternetServer", true))
				.put(new JSONObject().put("Id", 2).put("ServerName", "Chapel").put("IsInternetServer", false)));
		seed.put("pastorCodes", new JSONArray().put(new JSONObject().put("PastorCode", "SHEPHERD")));
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Adds a row to one of the stand-in's lists before it starts. */
	protected JSONObject row(String list, Object... pairs) throws Exception {
		JSONObject row = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		seed.getJSONArray(list).put(row);
		return row;
	}

	/** A time on the given day of the month that is months away from this one. */
	protected static String date(int months, int day) {
		return YearMonth.now().plusMonths(months).atDay(day) + "T10:00:00";
	}

	/** Starts the stand-in with the seed and points the app at it, as a saved server choice would. */
	protected void serve() throws Exception {
		File file = new File(folder, "seed.json");
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		server = new StandInServer(0, file);
		prefs().edit().putString("last_server", server.baseUrl()).putInt("last_server_id", 1).commit();
	}

	/** The server stops answering: requests to it fail from now on. */
	protected void serverDown() {
		server.stop();
		server = null;
	}

	/** A media file the stand-in serves under /Mediafiles/. */
	protected byte[] media(String path, String content) throws Exception {
		return media(path, content.getBytes("UTF-8"));
	}

	protected byte[] media(String path, byte[] content) throws Exception {
		File file = new File(folder, "Mediafiles/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return content;
	}

	protected static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainTabFragmentActivity", Context.MODE_PRIVATE);
	}

	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Opens the app as the launcher does: the splash, then the tabs it starts. */
	protected MainTabFragmentActivity start() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		activity = Robolectric.buildActivity(MainTabFragmentActivity.class, next).setup().get();
		idle();
		return activity;
	}

	/** Opens the app and lets the sermon tab's first fetch finish. */
	protected MainTabFragmentActivity startSettled() throws InterruptedException {
		start();
		waitForSermons();
		return activity;
	}

	protected void waitForSermons() throws InterruptedException {
		waitFor("the sermon fetch", () -> view(R.id.progStatus_2).getVisibility() == View.GONE);
	}

	/** Waits for a PDF or song list's fetch. */
	protected void waitForList() throws InterruptedException {
		waitFor("the list", () -> view(R.id.progStatus_1).getVisibility() == View.GONE);
	}

	/** Opens the app for a member who logged in before, then the given row of the given tab. */
	protected void openAsMember(int tab, int row) throws Exception {
		serve();
		prefs().edit().putString("userId", "maria").commit();
		startSettled();
		clickTab(tab);
		clickRow(R.id.eventLst, row);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks finish and their results reach the screen, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Shows a screen as the app does, without letting the answer of the fetch it starts in yet. */
	protected void enter(int screen) {
		activity.viewFragmentDetails(screen);
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	/** The background tasks ended so far; read it before the step that starts the screen's task. */
	protected static long tasksDone() {
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
	}

	/** Leaves the screen for the Events tab before its task answers, then lets the answer come. */
	protected void leave(long tasksBefore) throws InterruptedException {
		activity.switchBackFragments("Tab2");
		activity.getSupportFragmentManager().executePendingTransactions();
		waitFor("the left screen's task", () -> tasksDone() > tasksBefore);
		idle();
		assertTrue(screen() instanceof TabFragmentEvents);
	}

	/** Opens each screen, whose fetch starts as it opens, and leaves it before the fetch answers. */
	protected void leaveAsTheyOpen(int... screens) throws InterruptedException {
		for (int screen : screens) {
			long done = tasksDone();
			enter(screen);
			leave(done);
		}
	}

	protected Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
	}

	protected void waitForScreen(Class<?> type) throws InterruptedException {
		waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
	}

	protected View view(int id) {
		return screen().getView().findViewById(id);
	}

	/** A view of the screen's own action bar. */
	protected View bar(int id) {
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	protected void click(View v) {
		assertTrue(v.performClick());
		idle();
	}

	protected void clickTab(int index) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		idle();
	}

	/** The row views that the list's adapter makes, one per row. */
	protected static List<View> rowViews(ListView list) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			views.add(list.getAdapter().getView(i, null, list));
		}
		return views;
	}

	/** The title shown by each row of the list. */
	protected List<String> titles(int listId) {
		List<String> titles = new ArrayList<String>();
		ListView list = (ListView) view(listId);
		if (list.getVisibility() != View.VISIBLE) return titles;
		for (View row : rowViews(list)) {
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** The row view the adapter of the screen's list makes at the position. */
	protected View listRow(int position) {
		return listRow(position, null);
	}

	/** The row view the adapter of the screen's list makes at the position from a recycled row. */
	protected View listRow(int position, View recycled) {
		ListView list = (ListView) view(R.id.sermonList);
		return list.getAdapter().getView(position, recycled, list);
	}

	protected void clickRow(int listId, int position) {
		ListView list = (ListView) view(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Runs the step that starts a download and presses Cancel Download on its progress dialog
	 * before the stand-in answers (it answers under its own lock), then lets the download end.
	 */
	protected void cancelDownload(Runnable start) throws InterruptedException {
		long done = tasksDone();
		synchronized (server) {
			start.run();
			click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		}
		waitFor("the cancelled download", () -> tasksDone() > done);
		idle();
	}

	/** Presses a button of the dialog, running its listener and nothing queued after it. */
	protected static void answer(int button) {
		assertTrue(dialog().getButton(button).performClick());
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	protected static void text(View field, String value) {
		((TextView) field).setText(value);
	}
}
