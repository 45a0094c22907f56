package obbetra.filexpertcore;

import android.app.Application;

/**
 * The application of a plug-in; getInstance() is set once it is created.
 */
public abstract class FeApplicationBase extends Application {
	private static FeApplicationBase instance;

	public static FeApplicationBase getInstance() {
		return instance;
	}

	public abstract int getPluginId();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
