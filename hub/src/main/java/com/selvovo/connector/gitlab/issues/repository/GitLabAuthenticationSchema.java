/*
 * Declares the single authentication field, a required secret string with identity private-token.
 * GitLabAuthentication reads this field, and validation reports it when authentication fails.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class GitLabAuthenticationSchema extends DefineAuthenticationSchema {
	public static final Field<String> TOKEN = Fields.newStringField().identity("private-token")
			.label("Personal Access Token")
			.description("The personal access token associated with the account profile you wish to use").required()
			.secret().create();
}
