package com.selvovo.connector.intland.codebeamer.repository;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Connection settings of a codeBeamer server: its URL and the account, sent by basic
 * authentication.
 */
public class CodeBeamerRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * The location is the server base URL, including any context path as in the example.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()
			.description("The URL of the codeBeamer server, such as https://codebeamer.example.com/cb").create();

	/**
	 * Mapped to the common repository username and password fields rather than to fields of this
	 * connector.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).create();

	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
