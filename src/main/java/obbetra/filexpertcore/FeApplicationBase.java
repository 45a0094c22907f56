/*
 * Holds the running plug-in application in a static field, set in onCreate along with
 * PluginConstants.sPackageName, so other code can reach it without a Context.
 */
package obbetra.filexpertcore;

import android.app.Application;

import obbetra.filexpertcore.activity.PluginConstants;
import obbetra.filexpertcore.utils.statistics.StatisticsManager;

/**
 * The application of a plug-in; getInstance() is set once it is created.
 */
public abstract class FeApplicationBase extends Application {
	private static FeApplicationBase instance;
	private static StatisticsManager statisticsManager;

	public static FeApplicationBase getInstance() {
		return instance;
	}

	/**
	 * Made on the first call from whatever instance holds at that moment; later calls return that
	 * same object.
	 */
	public static StatisticsManager getStatisticsManager() {
		if (statisticsManager == null)
			statisticsManager = new StatisticsManager(instance);
		return statisticsManager;
	}

	public abstract int getPluginId();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PluginConstants.sPackageName = getPackageName();
	}
}
