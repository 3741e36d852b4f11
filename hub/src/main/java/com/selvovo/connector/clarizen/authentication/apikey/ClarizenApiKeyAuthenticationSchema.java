/*
 * Declares the only authentication setting for API key login: a required, secret string field with
 * identity api-key. The request interceptor reads it to build the Authorization header.
 */
package com.selvovo.connector.clarizen.authentication.apikey;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class ClarizenApiKeyAuthenticationSchema extends DefineAuthenticationSchema {

	public static final Field<String> API_KEY = Fields.newStringField().label("API Key").identity("api-key")
			.description("Please enter an API Key associated with the user you wish to use.").secret().required()
			.create();

}
