/*
 * Carries the client ID and secret sent as the JSON body of the login request; Gson writes them
 * under the keys application_id and application_token.
 */
package com.selvovo.connector.intland.codebeamerstarc.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * Payload POJO for the CodeBeamer OpenID authentication request.
 * 
 */
public class CodeBeamerOpenIdPayload {

	@SerializedName("application_id")
	private final String clientId;

	@SerializedName("application_token")
	private final String clientSecret;

	public CodeBeamerOpenIdPayload(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

}
