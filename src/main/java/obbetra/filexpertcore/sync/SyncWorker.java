package obbetra.filexpertcore.sync;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.concurrent.Future;

/** While the service runs: drops finished tasks from the task map. */
public class SyncWorker implements Runnable {
	private final SyncService service;

	public SyncWorker(SyncService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (service.running) {
			try {
				Iterator<Future<?>> tasks = SyncStateStore.getTaskMap().values().iterator();
				while (tasks.hasNext())
					if (tasks.next().isDone())
						tasks.remove();
				// Polls every 200 ms until service.running is cleared. An interrupt ends the
				// thread at once.
				Thread.sleep(200);
			} catch (ConcurrentModificationException e) {
				// The service changed the map meanwhile: the next round sees it whole.
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
