/*
 * Exposes the username and password settings, each mapped onto the shared RepositoryFields entries
 * that the username/password interceptor reads.
 */
package com.selvovo.connector.git.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

/**
 * Git repository {@link Field} definitions for username/password authentication
 */
public class GitUsernamePasswordAuthenticationSchema extends DefineAuthenticationSchema {
	/**
	 * An empty username makes the interceptor set no credentials provider at all.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).create();

	/**
	 * The password is marked secret and not required; an unset password reaches the credentials
	 * provider as an empty string.
	 */
	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).secret()
			.create();
}
