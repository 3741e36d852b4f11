/*
 * Declares the Pivotal repository connection fields as constants: location, required username and
 * password, proxy settings and throttling settings, each built once through the Fields builders.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Pivotal Repository schema
 * 
 */
@SuppressWarnings("unchecked")
public class PivotalRepositorySchema extends DefineRepositorySchemaOperation {
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	/**
	 * Username and password map onto the framework's standard repository fields and are marked
	 * required.
	 */
	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(RepositoryFields.USERNAME).required().create();

	public static final Field<String> PASSWORD = Fields.newStringField()
			.mapsTo(RepositoryFields.PASSWORD).required().create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
