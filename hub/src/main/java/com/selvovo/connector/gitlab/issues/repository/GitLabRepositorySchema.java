/*
 * Declares the repository settings fields: the location URI, proxy settings and throttling
 * settings, each built with the framework's standard field builders.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class GitLabRepositorySchema extends DefineRepositorySchemaOperation {
	/**
	 * Suppresses a null-analysis warning on this initializer, which the package's non-null default
	 * would otherwise raise.
	 */
	@SuppressWarnings("null")
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();
	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();
	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
