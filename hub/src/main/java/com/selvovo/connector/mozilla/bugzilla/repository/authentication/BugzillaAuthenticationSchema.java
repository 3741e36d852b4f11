/*
 * Declares the one credential that the Bugzilla connector needs on a repository: a required,
 * secret API key with the identity api_key.
 */
package com.selvovo.connector.mozilla.bugzilla.repository.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Describes the credential values needed on the repository configuration.
 * 
 */
public class BugzillaAuthenticationSchema extends DefineAuthenticationSchema {
	/**
	 * This identity also names the authentication state key that holds the value, and keys
	 * containing spaces are rejected.
	 */
	public static final Field<String> API_KEY = Fields.newStringField()
			.description("A generated API key associated with the user you wish to use").identity("api_key")
			.label("API Key").secret().illegalCharacters(" ").required().create();
}
