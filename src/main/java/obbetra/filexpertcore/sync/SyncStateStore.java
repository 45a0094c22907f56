/*
 * Holds the sync module's process-wide state in static fields and reads each config's settings.
 * The config map and the task map are shared with the tasks and with SyncWorker. getConfig creates
 * entries on demand, and getTypeCounters counts over those entries; both hold the class lock while
 * they touch the config map.
 */
package obbetra.filexpertcore.sync;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.ArrayMap;

import java.util.concurrent.Future;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.contentprovider.sync.SyncSettingContract;
import obbetra.filexpertcore.settings.SettingStore;
import obbetra.filexpertcore.utils.NetworkUtils;

/**
 * The sync state: roots, period, configs and running tasks are kept here; each config's
 * settings are read from SettingStore under the getter's name and the config id, e.g.
 * "syncSwitch_1", so the host's settings drive them.
 */
public class SyncStateStore {
	/**
	 * Maps a config id to its SyncConfig. An entry exists only after getConfig has been called for
	 * that id.
	 */
	private static final ArrayMap<Integer, SyncConfig> configs = new ArrayMap<Integer, SyncConfig>();
	private static final ArrayMap<String, Future<?>> taskMap = new ArrayMap<String, Future<?>>();
	private static volatile String localRoot;
	private static volatile Uri netRoot;
	private static volatile long syncPeriod;
	/**
	 * Stays -1 until the first battery broadcast arrives, and is also -1 when a broadcast has no
	 * level.
	 */
	private static volatile int batteryLevel = -1;

	public static synchronized SyncConfig getConfig(int configId) {
		// The first call for an id creates an idle config. Later calls return that same object, so
		// every caller sees one shared state per id.
		SyncConfig config = configs.get(configId);
		if (config == null) {
			config = new SyncConfig();
			configs.put(configId, config);
		}
		return config;
	}

	public static ArrayMap<Integer, SyncConfig> getConfigs() {
		// Returns the live map rather than a copy, so entries that getConfig adds later show
		// through it.
		return configs;
	}

	public static ArrayMap<String, Future<?>> getTaskMap() {
		return taskMap;
	}

	public static String getLocalRoot() {
		return localRoot;
	}

	public static void setLocalRoot(String root) {
		localRoot = root;
	}

	public static Uri getNetRoot() {
		return netRoot;
	}

	public static void setNetRoot(Uri root) {
		netRoot = root;
	}

	public static long getSyncPeriod() {
		return syncPeriod;
	}

	public static void setSyncPeriod(long period) {
		syncPeriod = period;
	}

	/** The net uri of a local path: the net root plus the path below the local root. */
	public static Uri toNetUri(String localPath) {
		return Uri.parse(netRoot + localPath.substring(localRoot.length()));
	}

	public static void setBatteryLevel(int level) {
		batteryLevel = level;
	}

	private static String key(String name, int configId) {
		return name + "_" + configId;
	}

	public static String getLocalPath(int configId) {
		return SettingStore.getInstance().getString(key("localPath", configId), null);
	}

	public static Uri getNetUri(int configId) {
		String uri = SettingStore.getInstance().getString(key("netUri", configId), null);
		return uri == null ? null : Uri.parse(uri);
	}

	/**
	 * Defaults when a setting is missing: sync switch 0, network type ONLY_WIFI, file type 0, and
	 * 1 for both notify switches.
	 */
	public static int getSyncSwitch(int configId) {
		return SettingStore.getInstance().getInt(key("syncSwitch", configId), 0);
	}

	public static int getNetworkType(int configId) {
		return SettingStore.getInstance().getInt(key("networkType", configId), SyncSettingContract.CallKeys.ONLY_WIFI);
	}

	public static int getFileType(int configId) {
		return SettingStore.getInstance().getInt(key("fileType", configId), 0);
	}

	public static int getSyncNotifySwitch(int configId) {
		return SettingStore.getInstance().getInt(key("syncNotifySwitch", configId), 1);
	}

	public static int getErrorNotifySwitch(int configId) {
		return SettingStore.getInstance().getInt(key("errorNotifySwitch", configId), 1);
	}

	/** How many configs of one file type may sync. */
	public static int getCounterLimit() {
		return SettingStore.getInstance().getInt("counterLimit", 1);
	}

	/** File type to the number of configs of that type. */
	public static synchronized ArrayMap<Integer, Integer> getTypeCounters() {
		// Only configs already in the map are counted. For example, configs 1 and 2 with file type
		// 0 and config 3 with type 1 give {0: 2, 1: 1}.
		ArrayMap<Integer, Integer> counters = new ArrayMap<Integer, Integer>();
		for (int configId : configs.keySet()) {
			int type = getFileType(configId);
			Integer count = counters.get(type);
			counters.put(type, count == null ? 1 : count + 1);
		}
		return counters;
	}

	public static boolean isMobileNetwork() {
		NetworkInfo info = NetworkUtils.activeNetwork(FeApplicationBase.getInstance());
		// Looks only at the type of the active network, not at whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
