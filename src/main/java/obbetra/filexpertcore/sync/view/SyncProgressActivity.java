/*
 * Looks up the config named in the launching intent and shows its status and counted seconds once,
 * as plain text. The text is not updated while a sync goes on.
 */
package obbetra.filexpertcore.sync.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import obbetra.filexpertcore.sync.Constants;
import obbetra.filexpertcore.sync.SyncConfig;
import obbetra.filexpertcore.sync.SyncStateStore;

/** The sync notification's screen: the config's status and sync time. */
public class SyncProgressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, config 1 is shown. An id that has no config yet gets a fresh one,
		// which reads as status 0 and 0 s.
		SyncConfig config = SyncStateStore.getConfig(getIntent().getIntExtra(Constants.sConfigIdKey, 1));
		TextView text = new TextView(this);
		text.setText("status " + config.getStatus() + ", " + config.getSyncTime() + " s");
		setContentView(text);
	}
}
