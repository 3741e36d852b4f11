package com.selvovo.connector.whitehat.sentinel.repository;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

/**
 * Repository settings: the server location, proxy and throttling. The API key is set through the authenticator.
 */
public class SentinelRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * The description text shows users the expected form of the location: a scheme and host, with
	 * no path after them.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()
			.description("The Sentinel server, for example https://sentinel.example.com")
			.create();

	/**
	 * Proxy and throttling use the platform's standard fields, with nothing added.
	 */
	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
