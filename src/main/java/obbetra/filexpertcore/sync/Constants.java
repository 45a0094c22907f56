/*
 * Key strings for the Intent that starts SyncService; FileWatcher puts the config id, local path,
 * net uri and command under these keys, plus an action string for the no-Wi-Fi status.
 */
package obbetra.filexpertcore.sync;

/** The Intent extras and actions of SyncService. */
public class Constants {
	/**
	 * The value under this key is an int. FileWatcher's command values are described on that
	 * class.
	 */
	public static final String sCommandKey = "command";
	public static final String sLocalFilePathKey = "localFilePath";
	public static final String sNetFileUriKey = "netFileUri";
	public static final String sLastModifyTimeKey = "lastModifyTime";
	public static final String sSyncTypeKey = "syncType";
	public static final String sConfigIdKey = "configId";
	public static final String sNewUriKey = "newUri";
	public static final String sOldUriKey = "oldUri";
	public static final String sSyncPeriodKey = "syncPeriod";
	public static final String sSyncNoWiFiStatusAction = "obbetra.filexpertcore.sync.NO_WIFI";
}
