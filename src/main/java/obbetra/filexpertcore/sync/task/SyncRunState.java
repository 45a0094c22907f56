package obbetra.filexpertcore.sync.task;

import obbetra.filexpertcore.settings.SettingStore;

/** The service's run state and period, kept as settings. */
public class SyncRunState {
	public static void setState(int state) {
		// Stored as a long even though an int is passed in, so it must be read back with getLong.
		SettingStore.getInstance().putLong("syncRunState", state);
	}

	public static void setPeriod(long period) {
		SettingStore.getInstance().putLong("syncRunPeriod", period);
	}
}
