/*
 * Declares the fields of the older repository schema, so that migration code can recognise
 * settings stored under it and read them.
 */
package com.selvovo.connector.microsoft.projectserver.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;

import java.net.URI;

/**
 * Legacy schema, used only for migration.
 * 
 */
public class ProjectServerLegacyRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	/**
	 * The two credential fields map onto the common repository username and password, so they
	 * carry over without conversion.
	 */
	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(RepositoryFields.USERNAME).required().create();

	public static final Field<String> PASSWORD = Fields.newStringField()
			.mapsTo(RepositoryFields.PASSWORD).required().create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	/**
	 * A required free-text timezone with identity "timezone"; ProjectServerMigrateLegacyTimezone
	 * checks for this field to decide whether an old repository needs converting.
	 */
	public static final Field<String> TIMEZONE = Fields
			.newStringField().identity("timezone").label("Server timezone")
					.description("This field specifies the server's timezone").required().create();

}
