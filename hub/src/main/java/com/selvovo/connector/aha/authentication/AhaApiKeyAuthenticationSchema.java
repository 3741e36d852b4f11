/*
 * Declares the single credential that API key login asks for.
 */
package com.selvovo.connector.aha.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class AhaApiKeyAuthenticationSchema extends DefineAuthenticationSchema {

	/**
	 * Marked secret and required, with a fixed identity string that stays the same if the label
	 * changes.
	 */
	public static final Field<String> API_KEY = Fields.newStringField().label("API Key").identity("api-key")
			.description("Please enter an API Key associated with the user you wish to use.").secret().required()
			.create();
}
