/*
 * Defines the one authentication setting: a required, secret string with identity "key" that
 * SentinelApiKeyAuthentication reads and stores as request state.
 */
package com.selvovo.connector.whitehat.sentinel.repository.authentication.apikey;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class SentinelApiKeyAuthenticationSchema extends DefineAuthenticationSchema {

	public static final Field<String> API_KEY = Fields.newStringField()
			.label("API Key")
			.identity("key")
			.description(
					"API Key which can be set up in the Sentinel Web UI under 'My Profile'.;")
			.required()
			.secret()
			.create();
}
