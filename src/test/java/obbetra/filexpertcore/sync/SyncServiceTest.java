/*
 * Runs SyncService as the host would, giving it commands by Intent and checking the copies it
 * makes in a fresh share folder. Each test instance has its own config id and writes its sync
 * settings to the core setting provider under keys suffixed with that id. waitFor keeps passing
 * the service's own service starts back to it, so work the service starts (such as FileWatcher)
 * also runs under Robolectric. The tests cover manual sync, cancel, periodic sync, time counting,
 * error notices, folder watching, local scans, and the worker and saved state on destroy.
 */
package obbetra.filexpertcore.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import com.valvolio.filexpert.plugins.smb.SambaShare;

import obbetra.filexpertcore.R;
import obbetra.filexpertcore.settings.SettingStore;

/** SyncService as the host starts it, syncing a local folder to a folder of the Samba share. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	/**
	 * Shared across instances, so each test instance takes the next id from 100 up and its
	 * settings never collide with another's.
	 */
	private static final AtomicInteger ids = new AtomicInteger(100);
	private final int configId = ids.getAndIncrement();
	private ServiceController<SyncService> service;
	/**
	 * Set when a test destroys the service itself, so tearDown does not destroy it a second time.
	 */
	private boolean destroyed;
	private File local, share;
	private Uri net;

	@Before
	public void setUp() throws Exception {
		net = SambaShare.freshFolder("sync");
		share = new File(SambaShare.DIR, net.getLastPathSegment());
		local = Files.createTempDirectory("local").toFile();
		setting("localPath", local.getPath());
		setting("netUri", net.toString());
		setting("syncSwitch", "1");
		setting("networkType", "1");
		// The fileType setting is given the config id.
		setting("fileType", String.valueOf(configId));
		service = Robolectric.buildService(SyncService.class).create();
	}

	@After
	public void tearDown() {
		if (!destroyed)
			service.destroy();
	}

	/**
	 * Updates the name_configId key first and inserts only when no row was updated, so a second
	 * call for the same name replaces the value.
	 */
	private void setting(String name, String value) {
		Uri settings = Uri.parse("content://obbetra.filexpertcore.contentprovider.setting");
		ContentValues values = new ContentValues();
		values.put("keyName", name + "_" + configId);
		values.put("valueName", value);
		if (RuntimeEnvironment.getApplication().getContentResolver().update(settings, values, "keyName", new String[] { name + "_" + configId }) == 0)
			RuntimeEnvironment.getApplication().getContentResolver().insert(settings, values);
	}

	private Intent command(int command) {
		// Each command Intent carries the command number and this test's config id.
		return new Intent().putExtra(Constants.sCommandKey, command).putExtra(Constants.sConfigIdKey, configId);
	}

	private void send(Intent intent) {
		// Delivers the Intent as an onStartCommand call with no flags and start id 0.
		service.withIntent(intent).startCommand(0, 0);
	}

	private SyncConfig config() {
		return SyncStateStore.getConfig(configId);
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The sync notifications are read under notification id 1000; null means none is showing.
		return shadowOf(manager).getNotification(1000);
	}

	/**
	 * Creates missing parent folders first and returns the written file, so a caller can chain
	 * setLastModified.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), text.getBytes()).toFile();
	}

	/** Waits for the condition, handing each service start (of FileWatcher) to the service. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks up to 750 times with 20 ms pauses (about 15 s), then fails the test.
		for (int i = 0; i < 750; i++) {
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
				send(next);
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail();
	}

	private Intent sync(int command) {
		// A sync Intent adds the local folder path and the share folder URI.
		return command(command).putExtra(Constants.sLocalFilePathKey, local.getPath()).putExtra(Constants.sNetFileUriKey, net);
	}

	@Test
	public void manualSyncUploadsTheFolderUnlessSwitchedOff() throws Exception {
		write(new File(local, "a.txt"), "alpha");
		write(new File(local, "sub/b.txt"), "beta");
		send(sync(1));
		// Starting a manual sync shows the layout sync_notify_layout.
		assertEquals(R.layout.sync_notify_layout, notification().contentView.getLayoutId());
		waitFor(() -> !config().isSyncing());
		assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(share, "a.txt").toPath()));
		assertArrayEquals("beta".getBytes(), Files.readAllBytes(new File(share, "sub/b.txt").toPath()));

		// With syncSwitch set to 0, the same manual sync command leaves the config not syncing.
		setting("syncSwitch", "0");
		send(sync(1));
		assertFalse(config().isSyncing());
	}

	@Test
	public void cancelInterruptsASync() throws Exception {
		// Forty files of 100000 bytes each (4000000 bytes in all) keep the sync running long
		// enough for the cancel to arrive mid-way.
		for (int i = 0; i < 40; i++)
			Files.write(new File(local, "f" + i).toPath(), new byte[100000]);
		send(sync(1));
		send(command(2));
		assertFalse(config().isSyncing());
		assertNull(notification());
		Thread.sleep(1500);
		// Fewer than 40 files on the share 1.5 s later shows the cancel stopped the upload.
		assertTrue(share.list().length < 40);
	}

	@Test
	public void periodicSyncRunsEachPeriodUntilStopped() throws Exception {
		File onShare = new File(share, "p.txt");
		write(new File(local, "p.txt"), "periodic");
		// Command 12 starts periodic sync with a 300 ms period.
		send(command(12).putExtra(Constants.sSyncPeriodKey, 300L));
		waitFor(onShare::exists);
		send(command(2));
		assertNull(notification());
		send(command(13));
		// After command 13 the file is deleted from the share; 800 ms covers more than two 300 ms
		// periods, so the file coming back would mean the timer still ran.
		Thread.sleep(400);
		onShare.delete();
		Thread.sleep(800);
		assertFalse(onShare.exists());

		send(command(12).putExtra(Constants.sSyncPeriodKey, 400L));
		waitFor(onShare::exists);
		send(command(13));
		Thread.sleep(400);
		onShare.delete();
		// The period is already stored, yet with no timer running a new one starts.
		send(command(12).putExtra(Constants.sSyncPeriodKey, 400L));
		waitFor(onShare::exists);
		send(command(13));
		// Command 14 only stores the period, read back as 5000.
		send(command(14).putExtra(Constants.sSyncPeriodKey, 5000L));
		assertEquals(5000L, SyncStateStore.getSyncPeriod());
	}

	@Test
	public void timeCountCountsOnceAndStops() throws Exception {
		send(sync(1));
		// Command 15 is sent twice, yet after 2.5 s the count is 2 or 3, so the second start adds
		// no second counter.
		send(command(15));
		send(command(15));
		Thread.sleep(2500);
		long counted = config().getSyncTime();
		assertTrue("counted " + counted, counted >= 2 && counted <= 3);
		send(command(16));
		// Command 16 stops counting, sets status 100 and removes the notification; the count then
		// stays fixed for the next 1.2 s.
		assertEquals(100, config().getStatus());
		assertNull(notification());
		Thread.sleep(1200);
		assertEquals(config().getSyncTime(), counted);
	}

	@Test
	public void anErrorNotificationShows() {
		send(command(18));
		assertEquals(R.layout.sync_error_notify_layout, notification().contentView.getLayoutId());
	}

	@Test
	public void watchingSendsEachLocalChangeToTheShare() throws Exception {
		// Command 4 starts watching the local folder; each change below is awaited on the share,
		// and 7 is the byte length of watched.
		send(command(4));
		write(new File(local, "w.txt"), "watched");
		waitFor(() -> new File(share, "w.txt").length() == 7);
		new File(local, "dir").mkdir();
		waitFor(() -> new File(share, "dir").isDirectory());
		new File(local, "w.txt").renameTo(new File(local, "r.txt"));
		// A rename must both create r.txt on the share and remove w.txt.
		waitFor(() -> new File(share, "r.txt").length() == 7 && !new File(share, "w.txt").exists());
		new File(local, "r.txt").delete();
		waitFor(() -> !new File(share, "r.txt").exists());

		// Command 17 with the dir subfolder path makes a file created inside that folder reach the
		// share.
		send(command(17).putExtra(Constants.sLocalFilePathKey, local + "/dir"));
		write(new File(local, "dir/d.txt"), "moved");
		waitFor(() -> new File(share, "dir/d.txt").exists());
		send(command(5));
		write(new File(local, "dir/late.txt"), "late");
		Thread.sleep(500);
		// One pass of waitFor hands over any service starts still queued after command 5, so the
		// late file gets every chance to reach the share before the final check.
		waitFor(() -> true);
		Thread.sleep(800);
		assertFalse(new File(share, "dir/late.txt").exists());
	}

	@Test
	public void localScanUploadsOnlyNewerFiles() throws Exception {
		// old.txt is dated one hour back, before the one-minute cutoff passed to command 10, so
		// only new.txt is uploaded.
		write(new File(local, "old.txt"), "old").setLastModified(System.currentTimeMillis() - 3600000);
		write(new File(local, "new.txt"), "new");
		send(sync(6));
		send(sync(10).putExtra(Constants.sLastModifyTimeKey, System.currentTimeMillis() - 60000));
		// The scan is done once the task map is empty.
		waitFor(() -> SyncStateStore.getTaskMap().isEmpty());
		assertTrue(new File(share, "new.txt").exists());
		assertFalse(new File(share, "old.txt").exists());
	}

	/**
	 * True if any receiver registered on the application is a BatteryReceiver.
	 */
	private boolean batteryReceiverRegistered() {
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (receiver.broadcastReceiver instanceof BatteryReceiver)
				return true;
		return false;
	}

	@Test
	public void theServiceRunsItsWorkerAndSavesItsStateOnDestroy() throws Exception {
		assertTrue(batteryReceiverRegistered());
		// The running worker takes a finished task out of the task map.
		SyncStateStore.getTaskMap().put("/done", CompletableFuture.completedFuture(null));
		waitFor(() -> !SyncStateStore.getTaskMap().containsKey("/done"));

		service.destroy();
		destroyed = true;
		assertFalse(batteryReceiverRegistered());
		// After destroy, a finished task stays in the map for 600 ms, so the worker has stopped;
		// clearing the map afterwards keeps it from reaching other tests.
		SyncStateStore.getTaskMap().put("/done", CompletableFuture.completedFuture(null));
		Thread.sleep(600);
		assertTrue(SyncStateStore.getTaskMap().containsKey("/done"));
		SyncStateStore.getTaskMap().clear();
		// On destroy the service saves syncRunState as 1 in the setting store.
		assertEquals(1, SettingStore.getInstance().getInt("syncRunState", 0));
	}
}
