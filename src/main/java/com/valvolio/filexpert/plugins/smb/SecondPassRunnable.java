/*
 * Second probing thread: drains the same shared queue as the first pass, then marks the second
 * pass done.
 */
package com.valvolio.filexpert.plugins.smb;

class SecondPassRunnable implements Runnable {
	final SmbScanner scanner;

	SecondPassRunnable(SmbScanner argScanner) {
		this.scanner = argScanner;
	}

	public void run() {
		this.scanner.probeAddresses();
		this.scanner.secondPassDone.set(true);
	}
}
