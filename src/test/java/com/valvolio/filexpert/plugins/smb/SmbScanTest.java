/*
 * Runs the Samba plug-in's network scan against a Wi-Fi address set to loopback and checks which
 * accounts the scan stores. scanAddress starts the scan, and scanOver is polled until it reports
 * that the scan has ended. stopScan is then checked to keep the account count from growing. Each
 * test starts with an empty account table and a shadowed Wi-Fi connection, both set in onLoopback.
 */
package com.valvolio.filexpert.plugins.smb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.valvolio.filexpert.plugins.smb.db.SmbAccountTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The Wi-Fi address is 127.0.0.1, so every probe of the /24 stays on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SmbScanTest {

	@Before
	public void onLoopback() throws Exception {
		// The plug-in's database stays open across tests: start each with no account.
		new SmbAccountTable(RuntimeEnvironment.getApplication()).delete(null, null);
		// Robolectric's shadow Wi-Fi info carries the address that the scan takes as this device's
		// own.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/**
	 * Sends a provider call to the accounts URI with an empty Bundle and returns the call's reply.
	 */
	private Bundle call(String method) {
		return SambaShare.resolver().call(SambaShare.ACCOUNTS, method, null, new Bundle());
	}

	private Cursor scanned() {
		return SambaShare.resolver().query(SambaShare.ACCOUNTS, null, null, null, null);
	}

	/**
	 * Polls scanOver every 50 ms, at most 600 times (about 30 s), and stops early once
	 * isscanoverflag is true.
	 */
	private void scanToTheEnd() throws InterruptedException {
		call("scanAddress");
		for (int i = 0; i < 600 && !call("scanOver").getBoolean("isscanoverflag"); i++)
			Thread.sleep(50);
	}

	@Test
	public void aScanSavesTheOneHostThatAnswers() throws Exception {
		scanToTheEnd();
		Cursor rows = scanned();
		assertEquals(1, rows.getCount());
		assertEquals("127.0.0.1", rows.getString(rows.getColumnIndex("serveraddress")));
		// isscan is stored as the text true, marking a row the scan added.
		assertEquals("true", rows.getString(rows.getColumnIndex("isscan")));
	}

	@Test
	public void aSavedAccountIsNotScannedAgain() throws Exception {
		// The log-in saves the account before the scan, so the answering host already has a row
		// and the scan must not add a second one.
		SambaShare.login(SambaShare.PASSWORD);
		scanToTheEnd();
		Cursor rows = scanned();
		assertEquals(1, rows.getCount());
		assertEquals("false", rows.getString(rows.getColumnIndex("isscan")));
	}

	@Test
	public void stopScanStopsItsTimer() throws Exception {
		call("scanAddress");
		Thread.sleep(500); // 127.0.0.1 answered and is being saved
		call("stopScan");
		int rows = scanned().getCount();
		// Seven seconds with no new rows shows the stopped scan's timer no longer saves hosts.
		Thread.sleep(7000);
		assertEquals(rows, scanned().getCount());
	}
}
