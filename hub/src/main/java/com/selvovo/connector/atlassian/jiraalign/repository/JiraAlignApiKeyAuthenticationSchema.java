/*
 * Declares the single required, secret API token field that users fill in when authenticating to
 * Jira Align; the authenticator binds it as its schema, and the request interceptor reads it.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

public class JiraAlignApiKeyAuthenticationSchema extends DefineAuthenticationSchema {

	/**
	 * The identity string keys the stored value, and secret marks it as a secret field.
	 */
	public static final Field<String> API_TOKEN = Fields
			.newStringField()
			.label("API Token")
			.identity("api-token")
			.description(
					"Please enter the API Token associated with the user you wish to use. The API Token can be found or generated on the User Profile page in Jira Align.")
			.secret().required().create();

}
