/*
 * Key handler for the login waiting dialog: an action of 4 or the back key cancels the dialog and
 * finishes the login screen.
 */
package com.valvolio.filexpert.plugins.smb.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoginKeyListener implements DialogInterface.OnKeyListener {
	final SmbLoginActivity activity;

	LoginKeyListener(SmbLoginActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == 4 || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dialog.cancel();
			this.activity.smbLoginActivity.finish();
		}
		// Returns false, so the event is not marked as consumed even when the screen is closed.
		return false;
	}
}
