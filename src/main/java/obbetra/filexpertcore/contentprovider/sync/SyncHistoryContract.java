/*
 * Two int call keys: AUTO_SYNC is 0 and HAND_SYNC is 1.
 */
package obbetra.filexpertcore.contentprovider.sync;

public class SyncHistoryContract {
	public static class CallKeys {
		public static final int AUTO_SYNC = 0;
		public static final int HAND_SYNC = 1;
	}
}
