/*
 * Registers the SMB plugin with the host application by supplying its plugin id, an SmbServer for
 * transfers and an SmbFileContentProvider for browsing files.
 */
package com.valvolio.filexpert.plugins.smb;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.transmitserver.TransmitServerBase;

public class SmbApp extends PluginApplicationBase {

    @Override
    public int getPluginId() {
        return 4108;
    }

    @Override
    protected TransmitServerBase createTransmitServer() {
        return new SmbServer();
    }

    @Override
    protected NetWorkContentProviderBase createContentProvider() {
        return new SmbFileContentProvider();
    }
}
