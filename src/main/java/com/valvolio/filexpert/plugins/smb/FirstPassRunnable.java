/*
 * Drains the scanner's shared address queue on its own thread, then marks the first pass done.
 */
package com.valvolio.filexpert.plugins.smb;

class FirstPassRunnable implements Runnable {
	final SmbScanner scanner;

	FirstPassRunnable(SmbScanner argScanner) {
		this.scanner = argScanner;
	}

	public void run() {
		this.scanner.probeAddresses();
		this.scanner.firstPassDone.set(true);
	}
}
