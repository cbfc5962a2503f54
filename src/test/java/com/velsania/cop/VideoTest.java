/*
 * Robolectric tests of the three video lists reached from the Media tab's menu: this week's
 * videos, Connect DVDs and special videos. Each test seeds rows for one list, opens it as a member
 * and waits for the progress view to go away. The tests then check thumbnails, the URI the
 * VideoPlayer activity plays, a refresh that does not double the rows, an empty month that is
 * asked for again, and leaving a list before its answer. They also run a download, play and delete
 * cycle whose flag is read back through the database helper.
 */
package com.velsania.cop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.velsania.cop.db.MySQLiteHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VideoTest extends AppTest {
	/**
	 * A second helper on the same application, used only to read the downloaded flags the app
	 * writes.
	 */
	private final MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());

	/**
	 * Every row gets ServerId "1", a date on the given day of the current month and a Description
	 * derived from its title.
	 */
	private void video(String list, String id, int day, String title, String url, String thumb) throws Exception {
		row(list, "Id", id, "Title", title, "PostedDate", date(0, day), "Url", url, "Thumbnail", thumb,
				"ServerId", "1", "Description", title + " notes");
	}

	/** Opens one of the video lists from the Media menu. */
	private void openVideos(int row, Class<?> screen) throws Exception {
		// Tab 2 is the Media tab; StartTest shows TabFragmentMedia as its first screen.
		openAsMember(2, 0);
		waitForScreen(VideoSubMenus.class);
		clickRow(R.id.eventLst, row);
		waitForScreen(screen);
		// The progress view going GONE marks the end of the fetch; rows read earlier could still
		// be missing.
		waitFor("the videos", () -> view(R.id.progStatus).getVisibility() == View.GONE);
	}

	/** What the video player that the app started plays. */
	private String played() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The started intent is run through a real VideoPlayer, so the test checks the URI its
		// VideoView gets and not only the intent.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		return shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString();
	}

	private static byte[] png() throws Exception {
		// The path is relative to the JVM's working directory, so the test must run from the
		// project folder that holds res/.
		return Files.readAllBytes(new File("res/drawable/icon_media_s.png").toPath());
	}

	@Test
	public void videosThisWeekShowTheirThumbnailsAndPlayTheirUrl() throws Exception {
		media("Video/Thumbnails/t.png", png());
		video("videos", "V1", 3, "Highlights", "/Mediafiles/Web/highlights.mp4", "/Mediafiles/Video/Thumbnails/t.png");
		video("videos", "V2", 9, "Choir", "/Mediafiles/Web/choir.mp4", "/Mediafiles/Video/Thumbnails/t.png");
		openVideos(0, VideosThisWeek.class);
		// Choir (day 9) is above Highlights (day 3): newest first.
		assertEquals(List.of("Choir", "Highlights"), titles(R.id.sermonList));
		View first = listRow(0);
		waitFor("the thumbnail", () -> ((ImageView) first.findViewById(R.id.thumbpic)).getDrawable() != null);

		click(first);
		// The row's Url "/Mediafiles/Web/choir.mp4" is expected joined to the server's base URL.
		assertEquals(server.baseUrl() + "/Mediafiles/Web/choir.mp4", played());
	}

	@Test
	public void onALocalServerAVideoThisWeekPlaysFromThatServer() throws Exception {
		video("videos", "V1", 3, "Highlights", "/Mediafiles/Web/highlights.mp4", "/Mediafiles/Video/Thumbnails/t.png");
		prefs().edit().putBoolean("isInternetServer", false).commit();
		openVideos(0, VideosThisWeek.class);
		click(listRow(0));
		// With isInternetServer false the expected folder changes from Web to VideoThisWeek while
		// the file name highlights.mp4 is kept.
		assertEquals(server.baseUrl() + "/Mediafiles/VideoThisWeek/highlights.mp4", played());
	}

	@Test
	public void refreshListsTheVideosOnce() throws Exception {
		video("videos", "V1", 3, "Highlights", "/Mediafiles/Web/highlights.mp4", "/Mediafiles/Video/Thumbnails/t.png");
		openVideos(0, VideosThisWeek.class);
		click(bar(R.id.btnRefresh));
		waitFor("the videos", () -> view(R.id.progStatus).getVisibility() == View.GONE);
		// One "Highlights" after the refresh: the fetched rows must replace the shown ones rather
		// than be added to them.
		assertEquals(List.of("Highlights"), titles(R.id.sermonList));
	}

	/**
	 * Downloads the second row's video, plays the file, then deletes it. The tap holds the tapped
	 * row's button until the answer, also when another row was shown after it.
	 */
	private void downloadPlayAndDelete(String name, byte[] served, Predicate<String> flag) throws Exception {
		// Row 1 is "First" (day 3), whose Url in both callers names the served file passed as
		// name.
		assertEquals(List.of("Second", "First"), titles(R.id.sermonList));
		File file = new File(Environment.getExternalStorageDirectory(), "CopVideos/" + name);
		View row = listRow(1), other = listRow(0);
		click(row.findViewById(R.id.btnPlay));
		// While the question is open, only the tapped row's button is disabled.
		assertFalse(row.findViewById(R.id.btnPlay).isEnabled());
		assertTrue(other.findViewById(R.id.btnPlay).isEnabled());
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(row.findViewById(R.id.btnPlay).isEnabled());
		cancelDownload(() -> {
			click(row.findViewById(R.id.btnPlay));
			click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		});
		// After the cancelled download no file is left behind and the button is usable again.
		assertFalse(file.exists());
		assertTrue(row.findViewById(R.id.btnPlay).isEnabled());
		click(row.findViewById(R.id.btnPlay));
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// "a" is the id of the First row, which was downloaded; "b" must stay unflagged, so the
		// flag is kept per row.
		waitFor("the download", () -> flag.test("a"));
		assertFalse(flag.test("b"));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		View recycled = listRow(0, row);
		// Row 0 is Second, which was never downloaded, so it must show its play button and hide
		// the delete one.
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.btnPlay).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.DeleteSettings).getVisibility());

		click(listRow(1));
		// A downloaded row plays the local file path instead of a server URL.
		assertEquals(file.getPath(), played());

		View downloaded = listRow(1);
		// Once downloaded, the row hides its play button and offers delete.
		assertEquals(View.GONE, downloaded.findViewById(R.id.btnPlay).getVisibility());
		click(downloaded.findViewById(R.id.DeleteSettings));
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// Deleting removes both the file and the database flag, and the play button comes back.
		assertFalse(file.exists());
		assertFalse(flag.test("a"));
		assertEquals(View.VISIBLE, listRow(1).findViewById(R.id.btnPlay).getVisibility());
	}

	@Test
	public void aMonthWithoutVideosSaysSoAndIsAskedForAgainLater() throws Exception {
		// Menu row 1 is the Connect DVD list; nothing is seeded for it, so the "no videos" text
		// must show.
		openVideos(1, VideosConnectDvd.class);
		assertEquals(View.VISIBLE, view(R.id.txtNoVideos).getVisibility());

		click(bar(R.id.btnBack));
		clickRow(R.id.eventLst, 2);
		waitForScreen(VideosSpecial.class);
		waitFor("the videos", () -> view(R.id.progStatus).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, view(R.id.txtNoVideos).getVisibility());

		// The video is added on the server after the empty answer; reopening the list must fetch
		// again instead of keeping the empty month.
		server.data.getJSONArray("specialVideos").put(new org.json.JSONObject().put("Id", "a").put("Title", "Missions")
				.put("PostedDate", date(0, 3)).put("Url", "/Mediafiles/SpecialVideo/missions.mp4").put("Thumbnail", "t.png")
				.put("ServerId", "1").put("Description", "x"));
		click(bar(R.id.btnBack));
		clickRow(R.id.eventLst, 2);
		waitForScreen(VideosSpecial.class);
		waitFor("the new video", () -> titles(R.id.sermonList).contains("Missions"));
	}

	@Test
	public void leavingAVideoListBeforeItsAnswerComesKeepsTheAppRunning() throws Exception {
		openAsMember(2, 0);
		waitForScreen(VideoSubMenus.class);
		leaveAsTheyOpen(19, 20);
	}

	@Test
	public void aConnectDvdIsDownloadedPlayedAndDeleted() throws Exception {
		byte[] served = media("ConnectVideo/prayer.mp4", "mp4 prayer");
		video("connectDvd", "a", 3, "First", "/Mediafiles/ConnectVideo/prayer.mp4", "/Mediafiles/ConnectVideo/Thumbnails/t.png");
		video("connectDvd", "b", 9, "Second", "/Mediafiles/ConnectVideo/worship.mp4", "/Mediafiles/ConnectVideo/Thumbnails/t.png");
		openVideos(1, VideosConnectDvd.class);
		// The flag check is passed as a method reference taking a row id, so downloadPlayAndDelete
		// serves both list kinds.
		downloadPlayAndDelete("prayer.mp4", served, db::CheckIfConnectDvdIsDownloaded);
	}

	@Test
	public void aSpecialVideoIsDownloadedPlayedAndDeleted() throws Exception {
		byte[] served = media("SpecialVideo/anniversary.mp4", "mp4 anniversary");
		video("specialVideos", "a", 3, "First", "/Mediafiles/SpecialVideo/anniversary.mp4", "/Mediafiles/SpecialVideo/Thumbnails/t.png");
		video("specialVideos", "b", 9, "Second", "/Mediafiles/SpecialVideo/missions.mp4", "/Mediafiles/SpecialVideo/Thumbnails/t.png");
		openVideos(2, VideosSpecial.class);
		downloadPlayAndDelete("anniversary.mp4", served, db::CheckIfSpecialVideoIsDownloaded);
	}
}
