/*
 * Finds hosts on the phone's Wi-Fi subnet that accept a TCP connection on port 139 and records
 * them as scanned SMB accounts. startScan fills a shared queue with host numbers 1 to 254, minus
 * hosts already known. It then starts two threads that both drain that queue through
 * probeAddresses, and a timer whose task saves the reachable addresses one at a time. The two done
 * flags and the reachable queue are the state shared by the threads and the timer. The timer task
 * alone decides when the scan is finished.
 */
package com.valvolio.filexpert.plugins.smb;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.valvolio.filexpert.plugins.smb.db.SmbAccountTable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import jcifs.netbios.NbtAddress;

import obbetra.filexpertcore.db.BaseTable;

/**
 * 扫描到可用的SMB地址
 */
public class SmbScanner {
	protected Thread firstPassThread;
	protected Thread secondPassThread;
	protected Timer timer;

	/**
	 * Addresses still to probe; both pass threads poll it at the same time, so each address is
	 * taken by only one of them.
	 */
	protected ConcurrentLinkedQueue<String> pendingAddresses = new ConcurrentLinkedQueue<String>();
	/**
	 * Addresses that answered on port 139; filled by the probe threads and drained only by
	 * ScanTimerTask.
	 */
	protected ConcurrentLinkedQueue<String> reachableAddresses = new ConcurrentLinkedQueue<String>();

	/**
	 * Each flag is set by its own pass thread after its probe loop ends, and read by the timer
	 * task.
	 */
	AtomicBoolean firstPassDone = new AtomicBoolean();
	AtomicBoolean secondPassDone = new AtomicBoolean();
	/**
	 * Set to true by the timer task when it cancels the timer.
	 */
	protected Boolean finished = false;
	private BaseTable accountTable;

	public SmbScanner(Context context) {
		accountTable = new SmbAccountTable(context);
	}

	protected void startScan(List<String> scannedHosts, Context context) {
		final String localsubnet = getLocalSubnet(context);
		for (int i = 1; i <= 254; i++) {
			pendingAddresses.add(localsubnet + i);
		}
		for (int i = 0; i < scannedHosts.size(); i++) {
			pendingAddresses.remove(scannedHosts.get(i));
		}
		Log.e("SmbScanner", "start============");
		startFirstPass();
		startSecondPass();
		startTimer();
	}

	private void startTimer() {
		timer = new Timer();
		// First tick runs at once, then every 70 ms.
		timer.schedule(new ScanTimerTask(this), 0, 70);
	}

	private void startFirstPass() {
		firstPassThread = new Thread(new FirstPassRunnable(this));
		firstPassThread.start();
	}

	private void startSecondPass() {
		secondPassThread = new Thread(new SecondPassRunnable(this));
		secondPassThread.start();
	}

	/**
	 * Runs on both pass threads; each address gets a single connect attempt with a 100 ms timeout.
	 */
	final void probeAddresses() {
		while (!pendingAddresses.isEmpty()) {
			// Poll can return null if the other thread took the last address after the isEmpty
			// check: then the queue is done.
			final String address = pendingAddresses.poll();
			if (address == null)
				break;

			boolean reachable = false;
			try {
				InetSocketAddress socketAddress = new InetSocketAddress(address, 139);
				Socket socket = new Socket();
				try {
					// A refused or timed-out connect throws, so reachable stays false and the
					// address is dropped; the socket is closed either way.
					socket.connect(socketAddress, 100);
					reachable = true;
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (reachable) {
				reachableAddresses.add(address);
			}
		}
	}

	/**
	 * Synchronized, so inserts run one at a time. Each non-group NetBIOS name of type 0 overwrites
	 * pcname, so the last one wins. If the lookup throws, the row is still inserted with just the
	 * address. The isscan "true" mark is what clearScanResults deletes by.
	 */
	public synchronized void saveHost(String address) {
		ContentValues values = new ContentValues();
		try {
			NbtAddress nbt = NbtAddress.getByName(address);
			if (nbt != null && nbt.isActive()) {
				NbtAddress[] nbtArr = NbtAddress.getAllByAddress(nbt);
				for (int i = 0; i < nbtArr.length; i++) {
					NbtAddress n = nbtArr[i];
					if (!n.isGroupAddress() && n.getNameType() == 0 && n.getHostName() != null) {
						values.put("pcname", n.getHostName());
					}
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		values.put("serveraddress", address);
		values.put("isscan", "true");
		values.put("islogin", "false");
		accountTable.insert(values);
	}

	/**
	 * find本地网段
	 */
	private String getLocalSubnet(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled()) {
			wifi.setWifiEnabled(true);
		}
		WifiInfo wifiinfo = wifi.getConnectionInfo();
		int currentipint = wifiinfo.getIpAddress();
		String currentip = formatIp(currentipint);
		currentip = currentip.substring(0, currentip.lastIndexOf(".") + 1);
		Log.e("SmbScanner", currentip);
		return currentip;
	}

	private String formatIp(int ip) {
		StringBuffer buf = new StringBuffer();
		buf.append(ip & 0xFF).append(".");
		buf.append((ip >> 8) & 0xFF).append(".");
		buf.append((ip >> 16) & 0xFF).append(".");
		buf.append((ip >> 24) & 0xFF);
		return buf.toString();
	}

	/**
	 * 清空扫描到的地址数据
	 */
	public void clearScanResults() {
		// Only rows marked as scanned are removed; rows edited on the login screen have isscan set
		// to "false" and are kept.
		accountTable.delete("isscan = ?", new String[] { "true" });
	}
}
