/*
 * Two int call keys: ONLY_WIFI is 0 and WIFI_OR_MOBILE is 1.
 */
package obbetra.filexpertcore.contentprovider.sync;

public class SyncSettingContract {
	public static class CallKeys {
		public static final int ONLY_WIFI = 0;
		public static final int WIFI_OR_MOBILE = 1;
	}
}
