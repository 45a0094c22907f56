/*
 * Drives the Samba log-in and start screens with Robolectric and reads the result Intent each one
 * finishes with. resultOf pumps the main looper until an activity finishes. newAccount fills and
 * confirms the new-account dialog and is reused by later tests to create a saved account. The
 * tests cover log-in, refusal, cancel, re-editing in mode 2, quick log-in in mode 3 without a
 * dialog, and the start screen that logs in with the saved account.
 */
package com.valvolio.filexpert.plugins.smb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvolio.filexpert.plugins.smb.R;
import com.valvolio.filexpert.plugins.smb.db.SmbAccountTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmbScreensTest {

	/**
	 * Runs the main looper, pausing 20 ms between rounds, until the activity is finishing, for at
	 * most 600 rounds (about 12 s). One last idle flushes any posted work, then the test fails if
	 * the activity never finished.
	 */
	static Intent resultOf(Activity activity) throws InterruptedException {
		for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent();
	}

	/**
	 * Finds a dialog input by its view tag in the window's decor view; the tags are server,
	 * account, password and name.
	 */
	static EditText field(AlertDialog dialog, String tag) {
		return (EditText) dialog.getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * With no extras the log-in activity opens the new-account dialog, which is taken as the
	 * latest AlertDialog. Clicking the positive button submits the four fields, and the activity
	 * must finish with result code 2.
	 */
	static Intent newAccount(String server, String user, String password) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(SmbLoginActivity.class).create().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		field(dialog, "server").setText(server);
		field(dialog, "account").setText(user);
		field(dialog, "password").setText(password);
		field(dialog, "name").setText("home");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent result = resultOf(activity);
		assertEquals(2, shadowOf(activity).getResultCode());
		return result;
	}

	/**
	 * Opens the log-in screen with the ftpsmbmode extra and an account id, so a saved account can
	 * be re-edited or reused.
	 */
	private Activity start(int mode, String accountId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmbLoginActivity.class);
		intent.putExtra("ftpsmbmode", mode).putExtra("accountId", accountId);
		return Robolectric.buildActivity(SmbLoginActivity.class, intent).create().get();
	}

	@Test
	public void theNewAccountDialogLogsInOrCloses() throws Exception {
		Intent ok = newAccount("127.0.0.1", "feuser", "fepass");
		assertTrue(ok.getBooleanExtra("islogin", false));
		assertTrue(ok.getBooleanExtra("createaccount", false));
		String id = ok.getStringExtra("account_id");
		// The tab URI is the file provider's authority, then the account id, then a trailing
		// slash.
		assertEquals("content://obbetra.filexpertcore.contentprovider.smb.file/" + id + "/", ok.getStringExtra("tab_uri"));

		Intent refused = newAccount("127.0.0.1", "feuser", "wrong");
		assertFalse(refused.getBooleanExtra("islogin", true));
		// A wrong password still finishes the screen, with islogin false and fail_reason 0; the
		// defaults true and -1 make a missing extra fail both checks.
		assertEquals(0, refused.getIntExtra("fail_reason", -1));

		// The negative button closes the screen with no log-in attempt.
		Activity cancelled = Robolectric.buildActivity(SmbLoginActivity.class).create().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void reEditFillsTheDialogSavesTheEditsAndLogsIn() throws Exception {
		String id = newAccount("127.0.0.1", "feuser", "fepass").getStringExtra("account_id");
		// Mode 2 reopens the dialog filled from the saved row, which the two asserts below check.
		Activity activity = start(2, id);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("127.0.0.1", field(dialog, "server").getText().toString());
		assertEquals("feuser", field(dialog, "account").getText().toString());
		field(dialog, "name").setText("edited");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(resultOf(activity).getBooleanExtra("islogin", false));
		Cursor row = new SmbAccountTable(RuntimeEnvironment.getApplication()).findById(id);
		// The renamed label is written to the byname column of the same account row.
		assertEquals("edited", row.getString(row.getColumnIndex("byname")));
	}

	@Test
	public void quickLogInUsesTheSavedAccountWithoutADialog() throws Exception {
		String id = newAccount("127.0.0.1", "feuser", "fepass").getStringExtra("account_id");
		// Clearing the recorded dialogs lets the null check below prove that mode 3 opens none.
		ShadowAlertDialog.reset();
		Intent result = resultOf(start(3, id));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(result.getBooleanExtra("islogin", false));
		// A quick log-in reuses a saved account, so createaccount is false; the default true makes
		// a missing extra fail.
		assertFalse(result.getBooleanExtra("createaccount", true));
		// An account id with no row closes the screen.
		assertTrue(start(3, "-1").isFinishing());
	}

	/**
	 * The account activity's content view holds a group whose first two children show the SMB logo
	 * and the start-up title, checked by the drawable resource each was made from.
	 */
	private Intent startScreen() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(SmbAccountActivity.class).create().get();
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup images = (ViewGroup) layout.getChildAt(0);
		assertEquals(R.drawable.smb_en, shadowOf(((ImageView) images.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.smb_startup_title_en, shadowOf(((ImageView) images.getChildAt(1)).getDrawable()).getCreatedFromResId());
		return resultOf(activity);
	}

	@Test
	public void theStartScreenLogsInWithTheLastAccount() throws Exception {
		newAccount("127.0.0.1", "feuser", "fepass");
		Intent result = startScreen();
		assertTrue(result.getBooleanExtra("islogin", false));
		// The tab is named after the saved account's user name.
		assertEquals("feuser", result.getStringExtra("tab_name"));
		assertEquals("plugin_smb", result.getStringExtra("plugin_name"));

		// With every account deleted, the start screen finishes with islogin false.
		new SmbAccountTable(RuntimeEnvironment.getApplication()).delete(null, null);
		assertFalse(startScreen().getBooleanExtra("islogin", true));
	}
}
