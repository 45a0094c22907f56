package obbetra.filexpertcore.utils.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.util.ArrayMap;

import obbetra.filexpertcore.db.CoreTable;

/**
 * Install statistics: the pending flags, where each plug-in was installed from, and the
 * records kept in the core database's statistics table.
 */
public class StatisticsManager {
	/**
	 * These are static, so every instance shares them for the life of the process. Only the
	 * context belongs to an instance.
	 */
	private static boolean installPending;
	private static boolean updatePending;
	private static ArrayMap<Integer, String> pluginSourceMap = new ArrayMap<Integer, String>();
	private final Context context;

	public StatisticsManager(Context context) {
		this.context = context;
	}

	public static boolean isInstallPending() {
		return installPending;
	}

	public static void setInstallPending(boolean pending) {
		installPending = pending;
	}

	public static boolean isUpdatePending() {
		return updatePending;
	}

	public static void setUpdatePending(boolean pending) {
		updatePending = pending;
	}

	/** Plug-in id to the source it was installed from. */
	public static ArrayMap<Integer, String> getPluginSourceMap() {
		return pluginSourceMap;
	}

	public void recordInstall(String source, String packageName) {
		ContentValues values = new ContentValues();
		// The package is the key and the source is the value. Time is a millisecond string, and
		// the flag marks the row as an install.
		values.put("keyName", packageName);
		values.put("value", source);
		values.put("time", String.valueOf(System.currentTimeMillis()));
		values.put("flag", "install");
		new CoreTable(context, "statistics").insert(values);
	}
}
