package com.priretec.fido.uaf.protocol;

public class ChannelBinding {
	private String serverEndPoint;
	private String tlsServerCertificate;
	private String tlsUnique;
	private String cid_pubkey;

	public void setChannelId(String channelId) {
		this.cid_pubkey = channelId;
	}
}
