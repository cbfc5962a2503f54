/*
 * Drives the Connect screens as a member, through openAsMember(3, row). It covers the iServe
 * sign-up, the visitation request, Ask the Pastor questions and answers, and the youth PDF list.
 * Most tests seed rows, work the form views and confirmation dialogs, then check what reached
 * server.data or what the list shows. The helpers keep row layout and navigation in one place, so
 * each test varies only its data. Other tests cover refusals, missing fields, a server that goes
 * down, and leaving screens before their replies come back.
 */
package com.velsania.cop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velsania.cop.db.MySQLiteHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConnectTest extends AppTest {
	private void openConnect(int row) throws Exception {
		openAsMember(3, row);
	}

	/**
	 * The first argument of date is a month offset (another test's date(-1, 9) lands last month),
	 * so a question is posted on day `day` of this month. An unanswered question passes
	 * JSONObject.NULL for both Answer and AnswerDate. An answered one gets the next day as
	 * AnswerDate, e.g. day 2 is answered on day 3.
	 */
	private void question(String id, String userId, int day, String question, Object answer) throws Exception {
		row("questions", "Id", id, "UserId", userId, "MemberName", userId, "PostedDate", date(0, day),
				"Question", question, "Answer", answer, "AnswerDate", answer == JSONObject.NULL ? answer : date(0, day + 1));
	}

	/**
	 * The contact number is fixed, so tests vary only the name and the email. An empty name or
	 * "ana-at-example" is enough to trigger each validation toast.
	 */
	private void fillIServe(String name, String email) {
		text(view(R.id.txtIName), name);
		text(view(R.id.txtIContact), "5550101");
		text(view(R.id.txtIEmail), email);
	}

	/** Opens the pastor's answers from the Connect tab with the given code. */
	private void submitPastorCode(String code) throws Exception {
		// Row 2 of the Connect list leads into Ask the Pastor, and row 1 there is the pastor-code
		// screen.
		openConnect(2);
		clickRow(R.id.eventLst, 1);
		waitForScreen(AskThePastorCode.class);
		text(view(R.id.txtCode), code);
		click(view(R.id.btnSubmitCode));
	}

	private List<String> questions() {
		return titles(R.id.sermonList);
	}

	@Test
	public void anIServeSignUpIsPostedOnceForAnEmail() throws Exception {
		openConnect(0);
		waitForScreen(IServeForm.class);
		fillIServe("Ana Reyes", "ana@example.org");
		((CheckBox) view(R.id.chkChoir)).setChecked(true);
		click(view(R.id.btnSubmit));
		// The positive dialog button confirms the submission.
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitForScreen(SubmitFormComplete.class);
		// Posted values arrive as strings, so the ticked choir box reads back "true" and the
		// untouched MMU box reads back "false".
		JSONObject signup = server.data.getJSONArray("iServe").getJSONObject(0);
		assertEquals("Ana Reyes", signup.getString("FullName"));
		assertEquals("true", signup.getString("IsCADChoir"));
		assertEquals("false", signup.getString("IsMMU"));

		click(view(R.id.btnGoBack));
		clickRow(R.id.eventLst, 0);
		waitForScreen(IServeForm.class);
		// A second sign-up with the same email must be refused by toast and leave exactly one
		// iServe entry on the server.
		fillIServe("Ana Reyes", "ana@example.org");
		click(view(R.id.btnSubmit));
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitFor("the refusal", () -> "Email address is already signed-up".equals(toast()));
		assertEquals(1, server.data.getJSONArray("iServe").length());
	}

	@Test
	public void aVisitationRequestIsPosted() throws Exception {
		openConnect(1);
		waitForScreen(VisitRequestForm.class);
		text(view(R.id.txtName), "Ben Cruz");
		text(view(R.id.txtAddress), "7 Palm Lane");
		text(view(R.id.txtContact), "5550199");
		text(view(R.id.txtEmail), "ben@example.org");
		text(view(R.id.txtNotes), "Mother is ill");
		click(view(R.id.btnSubmitV));
		waitForScreen(VisitFormComplete.class);
		JSONObject visit = server.data.getJSONArray("visits").getJSONObject(0);
		assertEquals("Ben Cruz", visit.getString("FullName"));
		assertEquals("7 Palm Lane", visit.getString("Address"));
		assertEquals("5550199", visit.getString("ContactNo"));
		assertEquals("Mother is ill", visit.getString("Notes"));
	}

	@Test
	public void aMemberAsksThePastor() throws Exception {
		openConnect(2);
		waitForScreen(AskThePastorMain.class);
		clickRow(R.id.eventLst, 0);
		waitForScreen(AskThePastorForm.class);
		text(view(R.id.txtName), "Maria");
		text(view(R.id.txtQ), "What time is prayer?");
		click(view(R.id.btnSubmitP));
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitForScreen(AskPastor.class);
		JSONObject asked = server.data.getJSONArray("questions").getJSONObject(0);
		// The typed name was "Maria", yet the posted UserId is expected to be "maria".
		assertEquals("maria", asked.getString("UserId"));
		assertEquals("What time is prayer?", asked.getString("Question"));
		waitFor("the member's questions", () -> questions().contains("What time is prayer?"));
	}

	@Test
	public void myQuestionsListTheMembersQuestionsOfTheMonthWithTheirAnswers() throws Exception {
		// Only maria's questions of this month should list, newest first: Q2 (day 9) above Q1 (day
		// 2). Q3 belongs to jose and Q0 is dated last month, so both drop out.
		question("Q1", "maria", 2, "How do I join?", "At the desk.");
		question("Q2", "maria", 9, "Is there a midweek service?", JSONObject.NULL);
		question("Q3", "jose", 10, "Someone else's", JSONObject.NULL);
		row("questions", "Id", "Q0", "UserId", "maria", "MemberName", "maria", "PostedDate", date(-1, 9),
				"Question", "Last month's", "Answer", JSONObject.NULL, "AnswerDate", JSONObject.NULL);
		openConnect(2);
		clickRow(R.id.eventLst, 2);
		waitForScreen(AskPastor.class);
		waitFor("the member's questions", () -> !questions().isEmpty());
		assertEquals(List.of("Is there a midweek service?", "How do I join?"), questions());

		// Position 1 is therefore Q1, the answered question, so its view shows both the question
		// and its answer.
		clickRow(R.id.sermonList, 1);
		waitForScreen(AskPastorView.class);
		assertEquals("How do I join?", ((TextView) view(R.id.txtAsk)).getText().toString());
		assertEquals("At the desk.", ((TextView) view(R.id.txtAns)).getText().toString());
	}

	@Test
	public void thePastorAnswersAQuestionAndTheMemberSeesTheAnswer() throws Exception {
		// The pastor's list holds every member's questions of the month, newest first: jose's
		// day-10 question above maria's day-2 one.
		question("Q1", "maria", 2, "How do I join?", JSONObject.NULL);
		question("Q3", "jose", 10, "When is baptism?", JSONObject.NULL);
		submitPastorCode("SHEPHERD");
		waitForScreen(AskThePastorAnswer.class);
		waitFor("all questions", () -> questions().size() == 2);
		assertEquals(List.of("When is baptism?", "How do I join?"), questions());

		clickRow(R.id.sermonList, 1);
		waitForScreen(AskThePastorAnsForm.class);
		assertEquals("How do I join?", ((TextView) view(R.id.txtQuestions)).getText().toString());
		text(view(R.id.txtReplyA), "Ask at the desk.");
		click(view(R.id.btnSubmitA));
		waitForScreen(AskThePastorAnswer.class);
		// Q1 was seeded first, so its answer is read at index 0 of the served questions.
		assertEquals("Ask at the desk.", server.data.getJSONArray("questions").getJSONObject(0).getString("Answer"));
		waitFor("all questions", () -> questions().size() == 2);

		click(bar(R.id.btnBack));
		clickRow(R.id.eventLst, 2);
		waitForScreen(AskPastor.class);
		waitFor("the member's questions", () -> !questions().isEmpty());
		// The row is found by its title rather than by a fixed position, then the member view must
		// show the pastor's new answer.
		clickRow(R.id.sermonList, questions().indexOf("How do I join?"));
		waitForScreen(AskPastorView.class);
		assertEquals("Ask at the desk.", ((TextView) view(R.id.txtAns)).getText().toString());
	}

	@Test
	public void aWrongPastorCodeIsRefused() throws Exception {
		// "WOLF" is not the accepted code ("SHEPHERD" is used elsewhere), so a toast refuses it
		// and the code screen stays.
		submitPastorCode("WOLF");
		waitFor("the refusal", () -> "Invalid Pastor Code".equals(toast()));
		assertTrue(screen() instanceof AskThePastorCode);

		// With the server down, resubmitting the same code gives the connection-failure toast
		// instead, still on the code screen.
		serverDown();
		click(view(R.id.btnSubmitCode));
		waitFor("the failure", () -> "Unable to establish connection to server".equals(toast()));
		assertTrue(screen() instanceof AskThePastorCode);
	}

	@Test
	public void withNoQuestionsThisMonthThePastorIsToldSo() throws Exception {
		submitPastorCode("SHEPHERD");
		waitForScreen(AskThePastorAnswer.class);
		// Loading counts as finished once the progress view is GONE. With no questions seeded, the
		// no-contents text must then be visible.
		waitFor("the answers", () -> view(R.id.progStatus_5).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, view(R.id.txtNoContents_5).getVisibility());
	}

	@Test
	public void leavingAScreenBeforeItsAnswerComesKeepsTheAppRunning() throws Exception {
		question("Q1", "maria", 2, "How do I join?", JSONObject.NULL);
		openConnect(0);
		waitForScreen(IServeForm.class);
		fillIServe("Ana Reyes", "ana@example.org");
		click(view(R.id.btnSubmit));
		// For each request, the finished-task count is read before the step that starts it, and
		// leave receives that count. The screens are entered by fragment number: 17 is the
		// question form and 26 the code screen.
		long done = tasksDone();
		answer(AlertDialog.BUTTON_POSITIVE);
		leave(done);

		enter(17);
		text(view(R.id.txtName), "Maria");
		text(view(R.id.txtQ), "When is prayer?");
		click(view(R.id.btnSubmitP));
		done = tasksDone();
		answer(AlertDialog.BUTTON_POSITIVE);
		leave(done);

		enter(26);
		text(view(R.id.txtCode), "SHEPHERD");
		done = tasksDone();
		view(R.id.btnSubmitCode).performClick();
		leave(done);

		// The answer form (entered as 28) replies to the question id held in this static, so it is
		// set to Q1 before entering.
		MainTabFragmentActivity.sAskPastorId = "Q1";
		enter(28);
		text(view(R.id.txtReplyA), "At the desk.");
		done = tasksDone();
		view(R.id.btnSubmitA).performClick();
		leave(done);

		// the answers and the youth's PDFs are fetched as their screens open
		leaveAsTheyOpen(27, 16);
		// Although every screen was left early, each post still reached the server. The new
		// question sits at index 1, after the seeded Q1.
		assertEquals("Ana Reyes", server.data.getJSONArray("iServe").getJSONObject(0).getString("FullName"));
		assertEquals("When is prayer?", server.data.getJSONArray("questions").getJSONObject(1).getString("Question"));
		assertEquals("At the desk.", server.data.getJSONArray("questions").getJSONObject(0).getString("Answer"));
	}

	@Test
	public void forTheYouthPdfsAreListedDownloadedAndOpened() throws Exception {
		// "Second" (day 9) lists above "First" (day 2), which puts row "a" at position 1. Only
		// devotional.pdf is served, so the download of "b"'s other.pdf fails.
		byte[] served = media("ForYouth/devotional.pdf", "%PDF-1.4 devotional");
		row("youth", "Id", "a", "PostedDate", date(0, 2), "Title", "First", "ServerId", "1", "MaterialFile", "/Mediafiles/ForYouth/devotional.pdf");
		row("youth", "Id", "b", "PostedDate", date(0, 9), "Title", "Second", "ServerId", "1", "MaterialFile", "/Mediafiles/ForYouth/other.pdf");
		openConnect(3);
		waitForScreen(ForTheYouthFrag.class);
		waitForList();
		assertEquals(List.of("Second", "First"), titles(R.id.sermonList));

		click(listRow(0));
		// Tapping a row that is not downloaded only shows this toast, and no viewer starts.
		assertEquals("This resource is not yet downloaded, please download by hitting the download icon", toast());

		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		File file = new File(Environment.getExternalStorageDirectory(), "Pdf/devotional.pdf");
		View first = listRow(1);
		// A cancelled download keeps no file and leaves the icon enabled for another try.
		cancelDownload(() -> click(first.findViewById(R.id.imgDownload1)));
		assertFalse(file.exists());
		assertTrue(first.findViewById(R.id.imgDownload1).isEnabled());

		click(first.findViewById(R.id.imgDownload1));
		// The database mark for "a" is the signal that the download finished. The stored file must
		// then match the served bytes exactly.
		waitFor("the download", () -> db.CheckIfForTheYouthIsDownloaded("a"));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		click(listRow(1));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());

		// the downloaded row's view shown again for the other PDF offers its download
		View second = listRow(0, listRow(1));
		assertEquals(View.VISIBLE, second.findViewById(R.id.imgDownload1).getVisibility());
		click(second.findViewById(R.id.imgDownload1));
		// A failed download re-enables the icon, and "b" must stay unmarked.
		waitFor("the failed download", () -> second.findViewById(R.id.imgDownload1).isEnabled());
		assertFalse(db.CheckIfForTheYouthIsDownloaded("b"));
	}

	@Test
	public void eachFormSaysWhichFieldIsMissing() throws Exception {
		openConnect(0);
		waitForScreen(IServeForm.class);
		fillIServe("", "ana@example.org");
		click(view(R.id.btnSubmit));
		assertEquals("Please enter your name", toast());
		fillIServe("Ana", "ana-at-example");
		click(view(R.id.btnSubmit));
		assertEquals("Please enter valid email address", toast());

		// viewFragmentDetails jumps straight to a fragment number (14 is the visit form) without
		// going through the lists.
		activity.viewFragmentDetails(14);
		waitForScreen(VisitRequestForm.class);
		text(view(R.id.txtName), "Ben");
		click(view(R.id.btnSubmitV));
		assertEquals("Please enter your address", toast());
		// The visits array stays empty because a missing address blocks the post.
		assertEquals(0, server.data.getJSONArray("visits").length());

		activity.viewFragmentDetails(17);
		waitForScreen(AskThePastorForm.class);
		text(view(R.id.txtName), "Maria");
		click(view(R.id.btnSubmitP));
		assertEquals("Please enter your question", toast());

		activity.viewFragmentDetails(26);
		waitForScreen(AskThePastorCode.class);
		click(view(R.id.btnSubmitCode));
		assertEquals("Please enter pastor code", toast());
	}
}
