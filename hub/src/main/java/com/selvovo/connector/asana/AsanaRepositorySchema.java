/*
 * Defines the repository settings for an Asana connection: its location URI, proxy settings and
 * throttling settings, each built from the framework's standard field factories.
 */
package com.selvovo.connector.asana;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class AsanaRepositorySchema extends DefineRepositorySchemaOperation {
	/**
	 * Each field is created once as a static constant and shared by every use of this schema.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();
	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();
	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
