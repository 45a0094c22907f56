/*
 * Supplies the transmit server with this provider's id, matching SmbFileContentProvider, and its
 * primary and secondary ports.
 */
package com.valvolio.filexpert.plugins.smb;

import obbetra.filexpertcore.transmitserver.TransmitServerBase;

public class SmbServer extends  TransmitServerBase{
	@Override
	protected int getProviderId() {
		return 4108;
	}

	@Override
	protected int getPrimaryPort() {
		return 10024;
	}
	
	@Override
	protected int getSecondaryPort() {
		return 10026;
	}
}
