package obbetra.filexpertcore;

import java.io.IOException;

import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.transmitserver.TransmitServerBase;

/**
 * A network plug-in's application: it makes its own network provider and transmit server and
 * keeps both.
 */
public abstract class PluginApplicationBase extends FeApplicationBase {
	private NetWorkContentProviderBase contentProvider;
	private TransmitServerBase transmitServer;

	/**
	 * The cast holds only when the running application is a PluginApplicationBase.
	 */
	public static PluginApplicationBase getInstance() {
		return (PluginApplicationBase) FeApplicationBase.getInstance();
	}

	protected abstract TransmitServerBase createTransmitServer();

	protected abstract NetWorkContentProviderBase createContentProvider();

	@Override
	public void onCreate() {
		super.onCreate();
		// attachInfo runs the provider's onCreate with this application as its context. The
		// provider is made before the transmit server.
		contentProvider = createContentProvider();
		contentProvider.attachInfo(this, null);
		transmitServer = createTransmitServer();
	}

	public NetWorkContentProviderBase getContentProvider() {
		return contentProvider;
	}

	/** Starts the transmit server on the application's own provider, once. */
	public void startTransmitServer() throws IOException {
		transmitServer.start(contentProvider);
	}

	@Override
	public void onTerminate() {
		// The server is stopped before the application's own teardown runs.
		transmitServer.stop();
		super.onTerminate();
	}
}
