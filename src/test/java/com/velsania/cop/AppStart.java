package com.velsania.cop;


import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Not a test: the README's start command. Opens the app from MainActivity against the server in
 * -Dapp.server (default: the app's own setting), performs the steps in -Dapp.steps, prints the
 * texts of the screen it ends on and writes target/app-start.png. Steps, comma separated:
 * tab:N, row:N (a row of the screen's list), click:viewIdName, type:viewIdName=text,
 * dialog:ButtonLabel, wait:seconds.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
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
			else if (kind.equals("row")) tapRow(firstList(screen().getView()), Integer.parseInt(arg));
			else if (kind.equals("click")) byName(arg).performClick();
			else if (kind.equals("type")) text(byName(arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
			else if (kind.equals("dialog")) dialogButton(arg).performClick();
			else if (kind.equals("wait")) Thread.sleep(1000 * Long.parseLong(arg));
			settle();
		}
		View top = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
		System.out.println("Screen: " + (screen() == null ? "-" : screen().getClass().getSimpleName()));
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

	/** Lets the screen's fetches finish: idles until no progress bar or dialog spins, at most 10 s. */
	private void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			Thread.sleep(100);
			idle();
		} while (busy(activity.getWindow().getDecorView()) && System.currentTimeMillis() < end);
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

	private View byName(String name) {
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		View v = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().findViewById(id) : null;
		if (v == null) v = activity.getActionBar().getCustomView().findViewById(id);
		if (v == null) v = activity.findViewById(id);
		return v;
	}

	/** Taps a row as a finger would: rows that listen for clicks themselves get the click. */
	private static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row != null && row.hasOnClickListeners()) row.performClick();
		else list.performItemClick(row, position, position);
	}

	private static Button dialogButton(String label) {
		AlertDialog d = dialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button b = d.getButton(which);
			if (b != null && label.equalsIgnoreCase(b.getText().toString())) return b;
		}
		throw new IllegalArgumentException("no dialog button " + label);
	}

	private static ListView firstList(View v) {
		if (v instanceof ListView && v.isShown()) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = firstList(((ViewGroup) v).getChildAt(i));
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
