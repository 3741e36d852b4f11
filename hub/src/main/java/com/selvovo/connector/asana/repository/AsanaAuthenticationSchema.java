/*
 * Declares the one credential the Asana connector asks for: a required, secret string field
 * holding a personal access token. The interceptor reads it, and validation names it when
 * authentication fails.
 */
package com.selvovo.connector.asana.repository;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class AsanaAuthenticationSchema extends DefineAuthenticationSchema {

	public static final Field<String> TOKEN = Fields.newStringField().identity("personal-access-token")
			.label("Personal Access Token").description("A Personal Access Token generated from the Asana developer console.")
			.required().secret().create();

}
