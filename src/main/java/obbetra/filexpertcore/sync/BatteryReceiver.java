/*
 * Copies the battery level from each broadcast it receives into SyncStateStore, storing -1 when
 * the intent has no level extra.
 */
package obbetra.filexpertcore.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Keeps the battery level in SyncStateStore. */
public class BatteryReceiver extends BroadcastReceiver {

	public BatteryReceiver(SyncService service) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SyncStateStore.setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
	}
}
