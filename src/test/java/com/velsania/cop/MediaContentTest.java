/*
 * Tests the media lists reached through openAsMember(2, row): connect-group material, children's
 * review sheets and worship songs. The two PDF lists share downloadOpenAndDelete. There a
 * cancelled download keeps nothing, and a confirmed one stores the served bytes under Pdf/ and
 * marks the row in the database. Tapping the row then starts a PDF view intent, and delete removes
 * both the file and the mark. Songs are saved under WorshipSongs/ and played through a
 * Robolectric-shadowed MediaPlayer. Further tests cover empty months, leaving lists early and a
 * failed download.
 */
package com.velsania.cop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velsania.cop.db.MySQLiteHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MediaContentTest extends AppTest {
	/**
	 * Queried through its Check methods after each step, to see whether the app marked an item as
	 * downloaded.
	 */
	private final MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());

	private void openMediaRow(int row) throws Exception {
		openAsMember(2, row);
	}

	/** Taps the row's download icon and says no, which leaves it usable, then taps it again and says yes. */
	private View download(int position) {
		View row = listRow(position);
		click(row.findViewById(R.id.imgDownload1));
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(row.findViewById(R.id.imgDownload1).isEnabled());
		click(row.findViewById(R.id.imgDownload1));
		// The negative button is the answer that goes ahead, here and in the delete dialogs below.
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		return row;
	}

	/** Cancels the row's download before the server answers: no file is kept. */
	private void cancelDownload(int position, File file) throws InterruptedException {
		View row = listRow(position);
		// The inherited cancelDownload runs the taps and cancels before the server answers. This
		// overload adds the check that no file is left behind.
		cancelDownload(() -> {
			click(row.findViewById(R.id.imgDownload1));
			click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		});
		assertFalse(file.exists());
	}

	/** The row swaps its download icon for the delete icon, also when its view is recycled. */
	private void assertDownloadedRow(View row, int otherPosition) {
		assertEquals(View.GONE, row.findViewById(R.id.imgDownload1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgDeleteBtn).getVisibility());
		// Binding the other, undownloaded position into the same view must flip both icons back.
		// Visibility carried over from the downloaded row would fail here.
		View other = listRow(otherPosition, row);
		assertEquals(View.VISIBLE, other.findViewById(R.id.imgDownload1).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.imgDeleteBtn).getVisibility());
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Downloads a listed PDF, opens it, then deletes it: the job every PDF list shares. */
	private void downloadOpenAndDelete(String folder, byte[] served, java.util.function.Predicate<String> flag) throws Exception {
		waitForList();
		assertEquals(List.of("Second", "First"), titles(R.id.sermonList));
		File file = new File(Environment.getExternalStorageDirectory(), "Pdf/" + folder + ".pdf");

		cancelDownload(1, file);
		View row = download(1);
		waitFor("the download", () -> flag.test("a"));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// Only the downloaded row is marked; the served file and the stored bytes must match
		// exactly.
		assertFalse(flag.test("b"));
		assertDownloadedRow(row, 0);

		click(listRow(1));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		// The view intent must point at the stored file and carry the PDF MIME type, so a PDF
		// viewer can be chosen.
		assertEquals("application/pdf", view.getType());

		View downloaded = listRow(1);
		assertEquals(View.GONE, downloaded.findViewById(R.id.imgDownload1).getVisibility());
		click(downloaded.findViewById(R.id.imgDeleteBtn));
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(file.exists());
		assertFalse(flag.test("a"));
		// After the delete, the same position offers the download icon again.
		assertEquals(View.VISIBLE, listRow(1).findViewById(R.id.imgDownload1).getVisibility());
	}

	@Test
	public void connectGroupMaterialIsDownloadedOpenedAndDeleted() throws Exception {
		byte[] served = media("ConnectMaterial/lesson1.pdf", "%PDF-1.4 lesson one");
		row("material", "Id", "a", "PostedDate", date(0, 2), "Title", "First", "ServerId", "1", "MaterialFile", "/Mediafiles/ConnectMaterial/lesson1.pdf");
		row("material", "Id", "b", "PostedDate", date(0, 9), "Title", "Second", "ServerId", "1", "MaterialFile", "/Mediafiles/ConnectMaterial/lesson2.pdf");
		openMediaRow(1);
		waitForScreen(ConnectMaterial.class);
		downloadOpenAndDelete("lesson1", served, db::CheckMaterialIsDownloaded);
	}

	@Test
	public void childrenReviewSheetsAreDownloadedOpenedDeletedAndRefreshed() throws Exception {
		byte[] served = media("ReviewSheet/noah.pdf", "%PDF-1.4 noah");
		row("reviewSheets", "Id", "a", "PostedDate", date(0, 2), "Title", "First", "ServerId", "1", "SheetFile", "/Mediafiles/ReviewSheet/noah.pdf");
		row("reviewSheets", "Id", "b", "PostedDate", date(0, 9), "Title", "Second", "ServerId", "1", "SheetFile", "/Mediafiles/ReviewSheet/david.pdf");
		openMediaRow(3);
		waitForScreen(ChildrenReviewSheet.class);
		downloadOpenAndDelete("noah", served, db::CheckIfReviewSheetIsDownloaded);

		// A third row dated day 12 is added to the served data, so the refresh lists it first.
		server.data.getJSONArray("reviewSheets").put(new org.json.JSONObject().put("Id", "c").put("PostedDate", date(0, 12))
				.put("Title", "Third").put("ServerId", "1").put("SheetFile", "/Mediafiles/ReviewSheet/jonah.pdf"));
		click(bar(R.id.btnRefresh));
		waitForList();
		assertEquals(List.of("Third", "Second", "First"), titles(R.id.sermonList));

		// With the server down, a refresh must keep the list it already has rather than emptying
		// it.
		serverDown();
		click(bar(R.id.btnRefresh));
		waitForList();
		assertEquals(List.of("Third", "Second", "First"), titles(R.id.sermonList));
	}

	@Test
	public void aDownloadedSongPlaysWithItsLyricsAndIsDeleted() throws Exception {
		byte[] served = media("Songs/grace.mp3", "ID3 a song");
		row("songs", "Id", "a", "PostedDate", date(0, 2), "Title", "Amazing Grace", "ServerId", "1", "SongFile", "/Mediafiles/Songs/grace.mp3", "Lyrics", "How sweet the sound");
		row("songs", "Id", "b", "PostedDate", date(0, 1), "Title", "Be Thou My Vision", "ServerId", "1", "SongFile", "/Mediafiles/Songs/vision.mp3", "Lyrics", "");
		openMediaRow(2);
		waitForScreen(TopWorshipSongs.class);
		waitForList();
		File file = new File(Environment.getExternalStorageDirectory(), "WorshipSongs/grace.mp3");
		// Registers a 60-second duration for the stored path, so the shadow player can prepare the
		// downloaded file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

		cancelDownload(0, file);
		View row = download(0);
		waitFor("the download", () -> db.CheckIfSongsIsDownloaded("a"));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		assertDownloadedRow(row, 1);

		click(listRow(0));
		waitForScreen(TopWorshipSongPlayer.class);
		assertEquals("Amazing Grace", ((TextView) view(R.id.songtitle)).getText().toString());
		assertEquals("How sweet the sound", ((TextView) view(R.id.txtLyricsContent)).getText().toString());
		// The player is read from the screen's private field mp, so the test can check its state
		// directly.
		MediaPlayer player = ReflectionHelpers.getField(screen(), "mp");
		assertTrue(player.isPlaying());
		click(view(R.id.btnPlayStop));
		click(view(R.id.btnPlayStop));
		assertFalse(player.isPlaying());

		// leaving while the seek bar follows the song releases the player and stops the updates,
		// which a player in its end state would refuse
		click(view(R.id.btnPlayStop));
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		click(bar(R.id.btnBack));
		waitForScreen(TopWorshipSongs.class);
		// Two seconds of looper time let any pending seek-bar update run. The player must already
		// be released, in the END state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		waitForList();
		click(listRow(0).findViewById(R.id.imgDeleteBtn));
		click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(file.exists());
		assertFalse(db.CheckIfSongsIsDownloaded("a"));
	}

	@Test
	public void aSongNotYetDownloadedSaysSo() throws Exception {
		row("songs", "Id", "a", "PostedDate", date(0, 2), "Title", "Amazing Grace", "ServerId", "1", "SongFile", "/Mediafiles/Songs/grace.mp3", "Lyrics", "");
		openMediaRow(2);
		waitForScreen(TopWorshipSongs.class);
		waitForList();
		click(listRow(0));
		assertEquals("This resource is not yet downloaded, please download by hitting the download icon", toast());
		assertTrue(screen() instanceof TopWorshipSongs);
	}

	@Test
	public void anEmptyMonthShowsThatThereIsNothingInsteadOfASpinner() throws Exception {
		openMediaRow(1);
		waitForScreen(ConnectMaterial.class);
		waitForList();
		assertEquals(View.VISIBLE, view(R.id.txtNoContents).getVisibility());

		click(bar(R.id.btnBack));
		clickRow(R.id.eventLst, 2);
		waitForScreen(TopWorshipSongs.class);
		waitForList();
		assertEquals(View.VISIBLE, view(R.id.txtNoContents).getVisibility());
	}

	@Test
	public void leavingAListBeforeItsAnswerComesKeepsTheAppRunning() throws Exception {
		openMediaRow(0);
		// 10 and 11 are the list fragments that are entered and left before their data arrives.
		leaveAsTheyOpen(10, 11);
	}

	@Test
	public void aFailedDownloadLeavesTheRowNotDownloaded() throws Exception {
		// missing.pdf is never registered with media, so its download fails with a toast that
		// names the file.
		row("material", "Id", "a", "PostedDate", date(0, 2), "Title", "Missing", "ServerId", "1", "MaterialFile", "/Mediafiles/ConnectMaterial/missing.pdf");
		openMediaRow(1);
		waitForScreen(ConnectMaterial.class);
		waitForList();
		download(0);
		waitFor("the failure", () -> toast() != null && toast().contains("missing.pdf"));
		assertFalse(db.CheckMaterialIsDownloaded("a"));
		assertEquals(View.VISIBLE, listRow(0).findViewById(R.id.imgDownload1).getVisibility());
	}
}
