package com.velsania.cop;


import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Not a test: the README's start command. Opens the app from MainActivity against the server in
 * -Dapp.server (default: the app's own setting), performs the steps in -Dapp.steps, prints the
 * texts of the screen it ends on and writes target/app-start.png. Steps, comma separated:
 * tab:N, row:N (a row of the screen's list), click:viewIdName, click:viewIdName@N (in row N),
 * tap:Label (the shown clickable view whose text holds it), type:viewIdName=text,
 * dialog:ButtonLabel, wait:seconds. An activity of the app's that a step starts is built from its
 * intent and the steps go on in it until it finishes; an intent for another app is printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
	/** The app's activities opened over the tabs, the newest first. */
	private final Deque<ActivityController<? extends Activity>> opened = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		String address = System.getProperty("app.server", "");
		if (!address.isEmpty()) prefs().edit().putString("last_server", address).commit();
		// The host's media player plays any file as a minute of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		start();
		settle();
		String steps = System.getProperty("app.steps", "");
		for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
			String kind = step.substring(0, step.indexOf(':')), arg = step.substring(step.indexOf(':') + 1);
			System.out.println("> " + step);
			if (kind.equals("tab")) clickTab(Integer.parseInt(arg));
			else if (kind.equals("row")) tapRow(Integer.parseInt(arg));
			else if (kind.equals("click")) byName(arg).performClick();
			else if (kind.equals("tap")) find(top(), v -> v instanceof TextView && v.isClickable()
					&& ((TextView) v).getText().toString().contains(arg)).performClick();
			else if (kind.equals("type")) text(byName(arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
			else if (kind.equals("dialog")) dialogButton(arg).performClick();
			else if (kind.equals("wait")) Thread.sleep(1000 * Long.parseLong(arg));
			settle();
		}
		View top = top();
		System.out.println("Screen: " + (!opened.isEmpty() ? current().getClass().getSimpleName()
				: screen() == null ? "-" : screen().getClass().getSimpleName()));
		print(top, "");
		System.out.println("Last toast: " + toast());
		Bitmap shot = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(shot));
		File png = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/**
	 * Does what the device does with the activities the step started and finished: builds the
	 * app's own from their intents (a video view's video is prepared as the host's player would),
	 * prints an intent for another app, and goes back from a finished activity.
	 */
	private void follow() throws Exception {
		for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null;) {
			ComponentName target = next.getComponent();
			if (target == null || !target.getPackageName().equals(activity.getPackageName())) {
				System.out.println("Intent for another app: " + next.getAction() + " " + next.getData() + " " + next.getType());
				continue;
			}
			opened.push(Robolectric.buildActivity(Class.forName(target.getClassName()).asSubclass(Activity.class), next).setup());
			prepareVideos(current().getWindow().getDecorView());
		}
		while (!opened.isEmpty() && current().isFinishing()) opened.pop().pause().stop().destroy();
	}

	private static void prepareVideos(View v) {
		if (v instanceof VideoView && shadowOf((VideoView) v).getOnPreparedListener() != null) {
			shadowOf((VideoView) v).getOnPreparedListener().onPrepared(new MediaPlayer());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			prepareVideos(((ViewGroup) v).getChildAt(i));
		}
	}

	private Activity current() {
		return opened.isEmpty() ? activity : opened.peek().get();
	}

	/** The showing dialog, or else the current activity. */
	private View top() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/** Lets the screen's fetches finish: idles until no progress bar or dialog spins, at most 10 s. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			Thread.sleep(100);
			idle();
			follow();
		} while (busy(current().getWindow().getDecorView()) && System.currentTimeMillis() < end);
	}

	private static boolean busy(View v) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
		if (v instanceof android.widget.ProgressBar && v.isShown()) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (busy(((ViewGroup) v).getChildAt(i))) return true;
			}
		}
		return false;
	}

	/** The view with the id name; with "@N" after it, the one in row N of the screen's list. */
	private View byName(String name) {
		String[] at = name.split("@");
		int id = activity.getResources().getIdentifier(at[0], "id", activity.getPackageName());
		if (at.length > 1) return row(Integer.parseInt(at[1])).findViewById(id);
		View v = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().findViewById(id) : null;
		ActionBar bar = current().getActionBar();
		if (v == null && bar != null && bar.getCustomView() != null) v = bar.getCustomView().findViewById(id);
		if (v == null) v = current().findViewById(id);
		return v;
	}

	private ListView list() {
		return (ListView) find(opened.isEmpty() ? screen().getView() : current().getWindow().getDecorView(), v -> v instanceof ListView);
	}

	/** The shown row of the screen's list at the position. */
	private View row(int position) {
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	/** Taps a row as a finger would: rows that listen for clicks themselves get the click. */
	private void tapRow(int position) {
		View row = row(position);
		if (row != null && row.hasOnClickListeners()) row.performClick();
		else list().performItemClick(row, position, position);
	}

	private static Button dialogButton(String label) {
		AlertDialog d = dialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button b = d.getButton(which);
			if (b != null && label.equalsIgnoreCase(b.getText().toString())) return b;
		}
		throw new IllegalArgumentException("no dialog button " + label);
	}

	/** The first shown view, in the order of the tree, that the condition takes. */
	private static View find(View v, Predicate<View> condition) {
		if (v.isShown() && condition.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), condition);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void print(View v, String indent) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof VideoView) {
			System.out.println(indent + "Video: " + shadowOf((VideoView) v).getVideoURIString()
					+ (((VideoView) v).isPlaying() ? ", playing" : ", not playing"));
		}
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
			String page = Html.fromHtml(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data, Html.FROM_HTML_MODE_LEGACY).toString();
			System.out.println(indent + "Page: " + page.trim().replaceAll("\\s*\n\\s*", "\n" + indent + "  "));
		}
		if (v instanceof ListView) {
			for (View row : rowViews((ListView) v)) {
				System.out.println(indent + "- row");
				printAll(row, indent + "  ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static void printAll(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printAll(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
