/*
 * Extends the certificate-based schema with required username and password fields, mapped onto the
 * repository's standard username and password, for the password grant.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import static com.selvovo.artifacts.spi.schema.Fields.newStringField;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;

public class AzureActiveDirectoryROPCAuthenticationSchema extends AzureActiveDirectoryAuthenticationSchema {

	public final static Field<String> USERNAME = newStringField()
			.mapsTo(RepositoryFields.USERNAME)
			.required()
			.create();

	public final static Field<String> PASSWORD = newStringField()
			.mapsTo(RepositoryFields.PASSWORD)
			.required()
			.create();

}
