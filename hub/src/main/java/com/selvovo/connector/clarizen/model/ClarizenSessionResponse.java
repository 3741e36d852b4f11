/*
 * Holds the session id read from the login reply; null if the reply had none.
 */
package com.selvovo.connector.clarizen.model;

public class ClarizenSessionResponse {

	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

}
