package obbetra.filexpertcore.sync;

import java.util.TimerTask;

/** Each second: one second more of the config's sync time. */
public class TimeCountTask extends TimerTask {
	private final SyncConfig config;

	public TimeCountTask(SyncService service, SyncConfig config) {
		this.config = config;
	}

	@Override
	public void run() {
		// Only adds to the count; nothing in SyncConfig resets it.
		config.countSecond();
	}
}
