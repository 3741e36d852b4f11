package com.selvovo.connector.intland.codebeamerstarc.authentication;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Response POJO for the CodeBeamer OpenID authentication request.
 * 
 */
public class CodeBeamerOpenIdResponse {

	@Nullable
	private String sessionID;

	/**
	 * Null when the response body carries no sessionID; the authenticator rejects that case.
	 */
	@Nullable
	public String getSessionId() {
		return sessionID;
	}
}
