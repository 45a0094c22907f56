package obbetra.filexpertcore.sync;

import java.util.TimerTask;

/** Each period: an automatic sync of the config, when it is idle. */
public class SyncTimerTask extends TimerTask {
	private final SyncService service;
	private final SyncConfig config;
	private final int configId;

	public SyncTimerTask(SyncService service, SyncConfig config, int configId) {
		this.service = service;
		this.config = config;
		this.configId = configId;
	}

	@Override
	public void run() {
		// A tick that finds the config syncing starts nothing, so periods do not stack syncs.
		if (config.getCurrentState() == config.getIdleState())
			service.startAutoSync(configId);
	}
}
