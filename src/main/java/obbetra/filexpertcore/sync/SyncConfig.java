package obbetra.filexpertcore.sync;

/**
 * One sync config's run state: idle or syncing, its status (2 syncing, 100 done), the last
 * sync time and the seconds counted while it syncs.
 */
public class SyncConfig {
	/**
	 * getIdleState hands out IDLE, so callers compare states without seeing the constant.
	 */
	private static final int IDLE = 0;
	private static final int SYNCING = 1;
	private volatile int state = IDLE;
	private volatile int status;
	private volatile long lastSyncTime;
	private volatile long syncTime;

	public boolean isSyncing() {
		return state == SYNCING;
	}

	public void setSyncing(boolean syncing) {
		state = syncing ? SYNCING : IDLE;
	}

	public int getCurrentState() {
		return state;
	}

	public int getIdleState() {
		return IDLE;
	}

	public void onSyncFinished() {
		setSyncing(false);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLastSyncTime(long time) {
		lastSyncTime = time;
	}

	/** Seconds counted while syncing. */
	public long getSyncTime() {
		return syncTime;
	}

	/**
	 * ++ on a volatile is not atomic, so only one thread should count: the per-second timer task.
	 */
	void countSecond() {
		syncTime++;
	}
}
