/*
 * Defines the fields a Windchill repository connection is configured with. These are a location
 * URI, a username and a password, plus proxy and throttling settings. The username and password
 * are required and map onto the framework's standard repository credential fields. Each field is
 * built once as a static constant through the Fields builders.
 */
package com.selvovo.connector.ptc.windchill;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class WindchillRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	/**
	 * mapsTo ties this field to the framework's common username field, so it is treated as the
	 * repository username.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
			.create();
	
	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required()
			.create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();
		
	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
