/*
 * Defines the fields an Aha! repository configuration holds: a location URI, a required username
 * and password mapped onto the common repository fields, and proxy and throttling settings.
 */
package com.selvovo.connector.aha;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class AhaRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	/**
	 * Both credential fields are marked required and map to the shared repository fields rather
	 * than to Aha-specific ones.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
			.create();

	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required()
			.create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
