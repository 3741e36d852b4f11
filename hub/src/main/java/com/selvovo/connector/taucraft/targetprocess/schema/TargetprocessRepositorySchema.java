/*
 * Declares the connection fields for a Targetprocess repository: the location, a required username
 * and password, and proxy and throttling settings.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class TargetprocessRepositorySchema extends DefineRepositorySchemaOperation {
	/**
	 * LOCATION, PROXY_SETTINGS and THROTTLING_SETTINGS come from dedicated factory methods with no
	 * extra constraints. USERNAME and PASSWORD are plain strings marked required.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(RepositoryFields.USERNAME)
			.required()
			.create();

	public static final Field<String> PASSWORD = Fields.newStringField()
			.mapsTo(RepositoryFields.PASSWORD)
			.required()
			.create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
