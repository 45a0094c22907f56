/*
 * Timer tick for SmbScanner: each run saves at most one reachable address. Once both probe passes
 * are done and no reachable addresses remain, it marks the scan finished and cancels the timer.
 */
package com.valvolio.filexpert.plugins.smb;

import android.util.Log;

import java.util.TimerTask;

class ScanTimerTask extends TimerTask {
	final SmbScanner owner;

	ScanTimerTask(SmbScanner argScanner) {
		this.owner = argScanner;
	}

	public void run() {
		if (!this.owner.reachableAddresses.isEmpty()) {
			String rightAddress = this.owner.reachableAddresses.poll();
			if (rightAddress != null) {
				this.owner.saveHost(rightAddress);
				Log.e("SmbScanner", "rightAddress == " + rightAddress);
			}
		}
		// The queue check matters because the probe threads can set their flags while reachable
		// addresses still wait here to be saved.
		if ((this.owner.firstPassDone.get()) && (this.owner.secondPassDone.get()) && (this.owner.reachableAddresses.isEmpty())) {
			Log.e("SmbScanner", "finish============");
			this.owner.finished = true;
			this.owner.timer.cancel();
		}
	}
}
