/*
 * Runs file sync in the background as a service driven by integer commands in start intents.
 * onCreate takes a partial wake lock, sets a repeating alarm that restarts the service and starts
 * a worker thread; onStartCommand then dispatches each command. Whole-folder uploads run one at a
 * time on one executor and are tracked in syncFuture. Per-path file, folder, delete, rename and
 * scan tasks run on a second single-thread executor, keyed in a shared task map by path relative
 * to the sync root. Roots, period and task map live in SyncStateStore, so path-based commands
 * depend on roots set earlier.
 */
package obbetra.filexpertcore.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.R;
import obbetra.filexpertcore.contentprovider.sync.SyncHistoryContract;
import obbetra.filexpertcore.contentprovider.sync.SyncSettingContract;
import obbetra.filexpertcore.sync.task.DeleteSyncTask;
import obbetra.filexpertcore.sync.task.FileSyncTask;
import obbetra.filexpertcore.sync.task.FolderSyncTask;
import obbetra.filexpertcore.sync.task.LocalScanTask;
import obbetra.filexpertcore.sync.task.RenameSyncTask;
import obbetra.filexpertcore.sync.task.SyncRunState;
import obbetra.filexpertcore.sync.task.UploadTask;
import obbetra.filexpertcore.sync.view.SyncProgressActivity;
import obbetra.filexpertcore.utils.NetworkUtils;

public class SyncService extends Service {
	/** 手动、自动同步线程 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/** 单个文件同步任务线程 */
	private ExecutorService taskExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * Holds the last whole-folder upload from command 1 or startAutoSync; command 2 cancels it
	 * with interrupt.
	 */
	private Future<Boolean> syncFuture;
	/**
	 * Null until command 12 schedules the periodic sync, and null again after command 13 cancels
	 * it.
	 */
	private Timer syncTimer;
	/**
	 * Created up front so that commands 15 and 16 and onDestroy can cancel it without a null
	 * check; command 15 swaps in a new one.
	 */
	private Timer timeTimer = new Timer();
	/**
	 * The periodic task currently on syncTimer; it is cancelled before a replacement is scheduled.
	 */
	private TimerTask watchTask;
	private PluginApplicationBase pluginApp = PluginApplicationBase.getInstance();
	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set false in onDestroy.
	 */
	boolean running = true;
	/** 同步通知id */
	private int notifyId = 1000;
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	private FileWatcher fileWatcher;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取电池状态
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		notificationBuilder = new Notification.Builder(this);
		// The wake lock, alarm and worker are set up once per service instance; onDestroy releases
		// the lock but leaves the alarm in place.
		acquireWakeLock();
		scheduleAlarm();
		startWorker();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing and keeps the redeliver mode.
		if (intent == null) {
			return START_REDELIVER_INTENT;
		}

		// The default of -1 matches no case, so an intent without a command, such as the one the
		// alarm sends, only keeps the service running.
		int command = intent.getIntExtra(Constants.sCommandKey, -1);
		String localFilePath = intent
				.getStringExtra(Constants.sLocalFilePathKey);
		Uri netFileUri = intent
				.getParcelableExtra(Constants.sNetFileUriKey);
		long lastModifyTime = intent.getLongExtra(Constants.sLastModifyTimeKey,
				SyncTime.defaultModifyTime());
		// 同步方式，手动同步或者自动同步
		int syncType = intent.getIntExtra(Constants.sSyncTypeKey,
				SyncHistoryContract.CallKeys.AUTO_SYNC);
		// 初始化同步配置id
		int configId = intent
				.getIntExtra(Constants.sConfigIdKey, 1);
		// May be null for an unknown id; command 1 checks for that.
		SyncConfig syncConfig = SyncStateStore
				.getConfig(configId);

		Log.e("SyncService", "command=" + command + " localFilePath="
				+ localFilePath + " netFileUri=" + netFileUri);
		switch (command) {
		case 1:// 手动同步文件操作

			// 判断网络类型，同步文件类型和当前同步状态，如果一项符合则不执行同步操作
			if (isSyncAllowed(configId)
					&& syncConfig != null && !syncConfig.isSyncing()) {
				// 状态机进入同步状态
				if (syncConfig.getCurrentState() != syncConfig.getIdleState()) {
					// Only an idle state machine starts a manual sync; in any other state the
					// request is dropped.
					break;
				}
				// The watcher is created here once but not started; command 4 starts watching.
				if (fileWatcher == null && localFilePath != null) {
					fileWatcher = new FileWatcher(
							localFilePath, configId);
				}

				if (localFilePath != null) {
					// 设置配置值
					SyncStateStore.setLocalRoot(localFilePath);
					SyncStateStore.setNetRoot(netFileUri);
					// 设置状态为同步中，避免自动同步任务重复执行
					syncConfig.setSyncing(true);
					// 开启上传文件线程
					UploadTask uploadTask = new UploadTask(localFilePath,
							netFileUri,
							SyncHistoryContract.CallKeys.HAND_SYNC, configId);
					// The single-thread executor runs queued uploads one at a time, in submission
					// order.
					syncFuture = executor.submit(uploadTask);
					showSyncNotification(configId);
				}
			}

			break;
		case 2:
			// Cancels with interrupt the last manual or automatic sync, kept in syncFuture.
			if (syncFuture != null) {
				syncFuture.cancel(true);
				// Clearing the flag lets the next command 1 start a new sync.
				syncConfig.setSyncing(false);
				cancelNotification();
			}
			break;
			// 开启监控
		case 4:
			// Prefers the path saved for this config and, when one exists, also refreshes both
			// roots from it; without one it falls back to the current local root. A new watcher
			// replaces the field each time.
			String syncFolderPath = SyncStateStore
					.getLocalPath(configId);
			if (TextUtils.isEmpty(syncFolderPath)) {
				syncFolderPath = SyncStateStore
						.getLocalRoot();
			} else {
				// 设置配置值
				SyncStateStore.setLocalRoot(syncFolderPath);
				SyncStateStore.setNetRoot(SyncStateStore
						.getNetUri(configId));
			}
			if (!TextUtils.isEmpty(syncFolderPath)) {
				fileWatcher = new FileWatcher(
						syncFolderPath, configId);
				fileWatcher.startWatching();
			}
			break;
		case 5:
			if (fileWatcher != null) {
				fileWatcher.stopWatching();
			}
			break;
		// Sets the roots only when both the path and the URI are given.
		case 6:
			if (localFilePath != null) {
				if (netFileUri != null) {
					SyncStateStore.setLocalRoot(localFilePath);
					SyncStateStore.setNetRoot(netFileUri);
				}
			}
			break;
		// 本地文件同步
		case 7: {
			if (localFilePath != null && netFileUri != null) {
				// Removing the root gives the task key: root "/sdcard/Sync" and file
				// "/sdcard/Sync/a/b.txt" give "/a/b.txt". String.replace removes every occurrence,
				// not only the prefix.
				String relativePath = localFilePath.replace(SyncStateStore
						.getLocalRoot(), "");

				// 任务存在，则删除该任务
				ArrayMap<String, Future<?>> taskMap = SyncStateStore
						.getTaskMap();
				// Cancelling and removing any task under the same key means only the newest
				// request for a path stays queued or running.
				if (taskMap.containsKey(relativePath)) {
					Future<?> task = taskMap.get(relativePath);
					task.cancel(true);
					taskMap.remove(relativePath);
				}
				// 执行新任务
				FileSyncTask fileSyncTask = new FileSyncTask(localFilePath, netFileUri,
						lastModifyTime, syncType, configId);
				taskMap.put(relativePath, taskExecutor.submit(fileSyncTask));
			}
		}
			break;
		// 本地文件夹同步
		case 8: {
			if (localFilePath != null && netFileUri != null) {
				String relativePath = localFilePath.replace(SyncStateStore
						.getLocalRoot(), "");

				// 任务存在，则删除该任务
				ArrayMap<String, Future<?>> taskMap = SyncStateStore
						.getTaskMap();
				if (taskMap.containsKey(relativePath)) {
					Future<?> task = taskMap.get(relativePath);
					task.cancel(true);
					taskMap.remove(relativePath);
				}
				// 执行新任务
				FolderSyncTask folderSyncTask = new FolderSyncTask(localFilePath,
						netFileUri, lastModifyTime, syncType, configId);
				taskMap.put(relativePath, taskExecutor.submit(folderSyncTask));
			}
		}
			break;
		// 网盘文件删除
		case 9: {
			if (netFileUri != null) {
				String relativePath = netFileUri.toString().replace(
						SyncStateStore.getNetRoot().toString(), "");

				// 任务存在，则删除该任务
				ArrayMap<String, Future<?>> taskMap = SyncStateStore
						.getTaskMap();
				if (taskMap.containsKey(relativePath)) {
					Future<?> task = taskMap.get(relativePath);
					task.cancel(true);
					taskMap.remove(relativePath);
				}
				// 执行新任务
				DeleteSyncTask deleteSyncTask = new DeleteSyncTask(netFileUri,
						lastModifyTime, syncType, configId);
				taskMap.put(relativePath, taskExecutor.submit(deleteSyncTask));
			}
		}
			break;
		// 本地全量文件扫描
		case 10: {
			// Scanning the root folder itself gives the empty key.
			if (localFilePath != null) {

				// 当前的虚拟路径
				String relativePath = localFilePath.replace(SyncStateStore
						.getLocalRoot(), "");
				// 任务存在，则删除该任务
				ArrayMap<String, Future<?>> taskMap = SyncStateStore
						.getTaskMap();
				if (taskMap.containsKey(relativePath)) {
					Future<?> task = taskMap.get(relativePath);
					task.cancel(true);
					taskMap.remove(relativePath);
				}
				// 执行新任务
				LocalScanTask localScanTask = new LocalScanTask(localFilePath,
						lastModifyTime, syncType, configId);
				taskMap.put(relativePath, taskExecutor.submit(localScanTask));
			}
		}
			break;
		// 网盘文件更名
		case 11: {
			Uri newUri = intent
					.getParcelableExtra(Constants.sNewUriKey);
			Uri oldUri = intent
					.getParcelableExtra(Constants.sOldUriKey);

			// Keyed by the old URI, so a pending task for the file's previous name is cancelled.
			if (oldUri != null && newUri != null) {
				String relativePath = oldUri.toString().replace(
						SyncStateStore.getNetRoot().toString(), "");
				// 任务存在，则删除该任务
				ArrayMap<String, Future<?>> taskMap = SyncStateStore
						.getTaskMap();
				if (taskMap.containsKey(relativePath)) {
					Future<?> task = taskMap.get(relativePath);
					task.cancel(true);
					taskMap.remove(relativePath);
				}
				// 执行新任务
				RenameSyncTask renameSyncTask = new RenameSyncTask(oldUri, newUri,
						lastModifyTime, syncType, configId);
				taskMap.put(relativePath, taskExecutor.submit(renameSyncTask));
			}

		}
			break;
		// 网盘增量文件扫描
		case 12: {
			String configFolderPath = SyncStateStore
					.getLocalPath(configId);
			if (!TextUtils.isEmpty(configFolderPath)) {
				// 设置配置值
				SyncStateStore.setLocalRoot(configFolderPath);
				SyncStateStore.setNetRoot(SyncStateStore
						.getNetUri(configId));
			}
			// The period is in milliseconds and defaults to one hour.
			long syncPeriodParam = intent.getLongExtra(Constants.sSyncPeriodKey,
					3600000L);

			// The timer is rescheduled when none runs or the period changes; resending the same
			// period leaves the current timer running.
			if (syncTimer == null || SyncStateStore
					.getSyncPeriod() != syncPeriodParam) {
				SyncStateStore
						.setSyncPeriod(syncPeriodParam);
				if (watchTask != null) {
					watchTask.cancel();
				}

				// The task is bound to the config named by this intent.
				watchTask = new SyncTimerTask(this, syncConfig, configId);

				if (syncTimer == null) {
					syncTimer = new Timer();
				}
				// The first run comes after one full period, not at once: with 3600000 it fires at
				// one hour and then hourly.
				syncTimer.schedule(watchTask, syncPeriodParam, syncPeriodParam);
			}
		}
			break;
		case 13:
			if (syncTimer != null) {
				// A cancelled Timer cannot be reused: command 12 makes a new one.
				syncTimer.cancel();
				syncTimer = null;
			}
			break;
		// Only stores the period. A running timer keeps its schedule, and a later command 12 with
		// this same period sees no change and leaves it alone.
		case 14:
			long syncPeriodParam = intent.getLongExtra(Constants.sSyncPeriodKey,
					3600000L);
			SyncStateStore.setSyncPeriod(syncPeriodParam);
			break;

		case 15: {
			TimeCountTask countTimeTask = new TimeCountTask(this, syncConfig);
			// Cancels the old timer first, so only one counts.
			timeTimer.cancel();
			timeTimer = new Timer();
			// Ticks every second, starting one second from now.
			timeTimer.schedule(countTimeTask, 1000, 1000);
		}
			break;
		case 16:
			// timeTimer is never null here, so this branch always runs; cancelling an already
			// cancelled Timer has no effect.
			if (timeTimer != null) {
				timeTimer.cancel();
				Log.e("STOP_TIME_TIMER", "getSyncTime" + syncConfig.getSyncTime());
				// Marks the config at status 100; the finish callback runs only when not on a
				// mobile network.
				syncConfig.setStatus(100);
				if (!SyncStateStore
						.isMobileNetwork()) {
					syncConfig.onSyncFinished();
				}
				cancelNotification();
			}
			break;
		case 17:
			if (fileWatcher != null && localFilePath != null) {
				// Moves the existing watcher to a new path; without a watcher the command is
				// ignored.
				fileWatcher.setWatchPath(localFilePath);
			}
			break;
		case 18:
			showErrorNotification(configId);
			break;
		}
		// Asks the system to restart the service and resend the last intent if the service is
		// killed.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 自动同步
	 */
	final void startAutoSync(int configId) {
		// Starts an upload for the given config without the checks that command 1 makes; status
		// and last sync time are updated even when no local path is set.
		String localPath = SyncStateStore
				.getLocalPath(configId);
		Uri netFileUri = SyncStateStore.getNetUri(configId);
		SyncConfig config = SyncStateStore
				.getConfigs().get(configId);
		// 更新状态
		config.setStatus(2);
		config.setLastSyncTime(SyncTime.now());
		if (localPath != null) {
			// 3g网络下提示用户
			if (SyncStateStore.isMobileNetwork()) {
				// On a mobile network the broadcast only warns; the upload still starts.
				Intent intent = new Intent();
				intent.setAction(Constants.sSyncNoWiFiStatusAction);
				sendBroadcast(intent);
			}

			// 开始同步
			UploadTask uploadTask = new UploadTask(localPath, netFileUri,
					SyncHistoryContract.CallKeys.AUTO_SYNC, configId);
			syncFuture = executor.submit(uploadTask);
			showSyncNotification(configId);
		}

	}

	/**
	 * 判断网络类型，同步文件类型和当前同步状态，判断三项是否符合同步条件 任何一项不符合则不执行同步操作
	 */
	private boolean isSyncAllowed(int configId) {
		// All three checks must pass: the switch equals 1, the network fits the config, and a
		// counter exists for the file type and is at most the limit (a limit of 3 allows a counter
		// of 3 but not 4).
		boolean isSyncEnabled = false;
		if (SyncStateStore.getSyncSwitch(configId) == 1) {
			isSyncEnabled = true;
		}

		// Network types other than the two handled leave the network check passing.
		boolean isNetworkAllowed = true;
		int networkType = SyncStateStore.getNetworkType(configId);
		if (networkType == SyncSettingContract.CallKeys.ONLY_WIFI) {
			isNetworkAllowed = NetworkUtils.isWifiConnected(pluginApp);
		} else if (networkType == SyncSettingContract.CallKeys.WIFI_OR_MOBILE) {
			isNetworkAllowed = NetworkUtils.isNetworkConnected(pluginApp);
		}

		boolean isSyncFileRight = false;
		int type = SyncStateStore.getFileType(configId);
		Integer counter = SyncStateStore
				.getTypeCounters().get(type);
		if (counter != null && counter <= SyncStateStore.getCounterLimit()) {
			isSyncFileRight = true;
		}
		return isSyncEnabled && isNetworkAllowed && isSyncFileRight;
	}

	/**
	 * 同步通知栏图标
	 * 
	 * @param configId
	 */
	private void showSyncNotification(int configId) {
		// A switch value of 0 turns sync notifications off.
		if (SyncStateStore.getSyncNotifySwitch(configId) != 0) {
			Intent intent = new Intent(this, SyncProgressActivity.class);
			intent.putExtra(Constants.sConfigIdKey, configId);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			String pkgName = getPackageName();
			RemoteViews views = new RemoteViews(pkgName,
					R.layout.sync_notify_layout);
			notificationBuilder
					.setSmallIcon(R.drawable.img_sync)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setOngoing(true)
					.setContentIntent(pendingIntent);
			Notification notification = notificationBuilder.build();
			// Assigning flags replaces those the builder set and leaves only the ongoing flag, so
			// the notification stays until it is cancelled.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.contentView = views;
			// Sync and error notifications share one id, so each replaces the other and
			// cancelNotification removes whichever is shown.
			notificationManager.notify(notifyId, notification);
		}
	}

	/**
	 * 错误通知栏图标
	 * 
	 * @param configId
	 */
	private void showErrorNotification(int configId) {
		if (SyncStateStore.getErrorNotifySwitch(configId) != 0) {
			String pkgName = getPackageName();
			RemoteViews views = new RemoteViews(pkgName,
					R.layout.sync_error_notify_layout);
			// The builder is shared with the sync notification, so what it set earlier, such as
			// the content intent, carries over.
			notificationBuilder
					.setSmallIcon(R.drawable.img_sync)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true);
			Notification notification = notificationBuilder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = views;
			notificationManager.notify(notifyId, notification);
		}
	}

	/**
	 * 删除同步通知栏图标
	 */
	private void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(notifyId);
		}
	}

	/**
	 * 保持CPU唤醒
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(POWER_SERVICE);
			// Held from onCreate to onDestroy; the null check keeps a second acquire from
			// stacking.
			wakeLock = pm
					.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE,
							"SyncService");
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * 循环执行同步服务
	 */
	private void scheduleAlarm() {
		Intent alarmIntent = new Intent(this, SyncService.class);
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each onCreate
		// replaces the alarm instead of adding another.
		PendingIntent syncService = PendingIntent
				.getService(this, 3000, alarmIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The trigger is a wall-clock time 300 seconds after the epoch, which has already passed,
		// so the first alarm fires at once. After that it repeats about every 5 minutes and wakes
		// the device.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				300 * 1000L, 300 * 1000L, syncService);
	}

	private void startWorker() {
		new Thread(new SyncWorker(this)).start();
	}

	/**
	 * 保存运行状态
	 */
	private void saveSyncState() {
		// Records a state of 1 and the current period so that they outlast this instance.
		SyncRunState.setState(1);
		SyncRunState.setPeriod(SyncStateStore
				.getSyncPeriod());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		if (executor != null) {
			// shutdown lets queued tasks finish rather than interrupting them.
			executor.shutdown();
		}
		if (taskExecutor != null) {
			taskExecutor.shutdown();
		}
		if (fileWatcher != null) {
			fileWatcher.stopWatching();
		}
		if (syncTimer != null) {
			syncTimer.cancel();
		}
		timeTimer.cancel();

		cancelNotification();
		unregisterReceiver(batteryReceiver);
		releaseWakeLock();
		saveSyncState();
		Log.e("SyncService", "onDestroy");
	}

}
