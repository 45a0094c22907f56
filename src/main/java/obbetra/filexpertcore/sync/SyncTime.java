package obbetra.filexpertcore.sync;

public class SyncTime {
	/** The modify time before every file: all files count as changed. */
	public static long defaultModifyTime() {
		return 0L;
	}

	public static long now() {
		// Wall-clock milliseconds, the same scale as File.lastModified.
		return System.currentTimeMillis();
	}
}
