package com.selvovo.connector.blueprint;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Repository settings: location, the user name and password the token login uses, proxy and
 * throttling.
 */
public class BlueprintRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	/**
	 * Required, like the password, since the token login takes both.
	 */
	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(RepositoryFields.USERNAME).required().create();

	public static final Field<String> PASSWORD = Fields.newStringField()
			.mapsTo(RepositoryFields.PASSWORD).required().create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
