package obbetra.filexpertcore.activity;

import android.app.Activity;

import java.io.IOException;

import obbetra.filexpertcore.PluginApplicationBase;

/**
 * A plug-in's log-in screen.
 */
public class PluginLoginActivity extends Activity {

	/** After a log-in: the application's transmit server starts serving, once. */
	public void startTransmitServer() {
		// A failure to start is only printed, and the log-in screen carries on.
		try {
			PluginApplicationBase.getInstance().startTransmitServer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
