/*
 * Closes the login waiting dialog on the UI thread, where LoginRunnable posts it after a login
 * attempt.
 */
package com.valvolio.filexpert.plugins.smb.activity;

class DismissDialogRunnable implements Runnable {
	final LoginRunnable loginTask;

	DismissDialogRunnable(LoginRunnable task) {
		this.loginTask = task;
	}

	public void run() {
		if (this.loginTask.loginActivity.waitingDialog.isShowing())
			this.loginTask.loginActivity.waitingDialog.dismiss();
	}
}
