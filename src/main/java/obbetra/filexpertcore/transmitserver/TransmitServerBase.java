package obbetra.filexpertcore.transmitserver;

/**
 * The HTTP server through which a plug-in's share files reach local players.
 */
public abstract class TransmitServerBase {
	protected abstract int getProviderId();

	protected abstract int getPrimaryPort();

	protected abstract int getSecondaryPort();
}
