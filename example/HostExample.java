/*
 * Drives two plug-in activities on Robolectric's main looper, waiting on each until it finishes
 * and then reading its result intent. The log-in result's tab_uri, joined with a share name,
 * becomes the uri whose listing the content resolver is asked for. Server, user, password and
 * share come from system properties, with built-in fallbacks when none is set.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.valvolio.filexpert.plugins.smb.activity.SmbAccountActivity;
import com.valvolio.filexpert.plugins.smb.activity.SmbLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the host app's part under Robolectric: opens the plug-in's start screen, then its log-in
 * screen, types a server, user and password into the dialog, and prints the result intents and
 * the first listing of the share. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	/**
	 * Polls rather than idling once, since the activity may finish only after work queued on the
	 * main looper has run; an activity that never finishes keeps this loop going for good.
	 */
	private static Intent resultOf(Activity activity) throws InterruptedException {
		while (!activity.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs anything queued just before finishing, before the result intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getResultIntent();
	}

	/**
	 * Finds the field by its view tag; if no view carries that tag, setText on null throws a
	 * NullPointerException.
	 */
	private static void type(AlertDialog dialog, String field, String text) {
		((EditText) dialog.getWindow().getDecorView().findViewWithTag(field)).setText(text);
	}

	@Test
	public void run() throws Exception {
		Intent start = resultOf(Robolectric.buildActivity(SmbAccountActivity.class).create().get());
		System.out.println("start screen: " + start.getExtras());

		Activity login = Robolectric.buildActivity(SmbLoginActivity.class).create().get();
		// The log-in activity shows its dialog during create(), so the latest dialog is the one to
		// fill in.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		type(dialog, "server", System.getProperty("smb.server", "127.0.0.1"));
		type(dialog, "account", System.getProperty("smb.user", "feuser"));
		type(dialog, "password", System.getProperty("smb.password", "fepass"));
		type(dialog, "name", "example");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent result = resultOf(login);
		System.out.println("log-in screen: " + result.getExtras());

		// The share name is appended straight after tab_uri, with no separator added between them.
		Uri share = Uri.parse(result.getStringExtra("tab_uri") + System.getProperty("smb.share", "share"));
		Cursor cursor = login.getContentResolver().query(share, null, null, null, "title");
		System.out.println("listing of " + share + ":");
		// An empty cursor makes moveToFirst false, so nothing is printed after the heading.
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext())
			System.out.println("  " + cursor.getString(cursor.getColumnIndex("title")) + "  "
					+ cursor.getLong(cursor.getColumnIndex("_size")) + "  " + cursor.getString(cursor.getColumnIndex("mime_type")));
	}
}
