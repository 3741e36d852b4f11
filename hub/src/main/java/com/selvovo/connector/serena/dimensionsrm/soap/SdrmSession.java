/*
 * Immutable record of one Dimensions RM login: the server session id sent with requests, and the
 * cache key under which the session retriever stores and evicts it; the creation time only shows
 * in toString.
 */
package com.selvovo.connector.serena.dimensionsrm.soap;

import com.google.common.base.MoreObjects;

import java.time.ZonedDateTime;

class SdrmSession {
	private final String serverSessionId;
	private final String connectorSessionKey;
	private final ZonedDateTime creationDateTime;
	
	SdrmSession(String serverSessionId, String connectorSessionKey, ZonedDateTime creationDateTime) {
		this.serverSessionId = serverSessionId;
		this.connectorSessionKey = connectorSessionKey;
		this.creationDateTime = creationDateTime;
	}

	String getServerSessionId() {
		return serverSessionId;
	}

	String getConnectorSessionKey() {
		return connectorSessionKey;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("sessionId", serverSessionId)
				.add("connectorSessionKey", connectorSessionKey)
				.add("creationDateTime", creationDateTime)
				.toString();
	}
}
