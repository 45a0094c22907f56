package obbetra.filexpertcore.activity;

/**
 * Holds only a static field. It is null until the application's onCreate has run.
 */
public class PluginConstants {
	/** This plug-in's package; the application sets it. */
	public static String sPackageName;
}
