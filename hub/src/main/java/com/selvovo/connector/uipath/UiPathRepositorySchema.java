/*
 * Defines the repository connection fields: the Test Manager instance location as a URI, plus the
 * standard proxy and throttling settings built by the shared Fields factory.
 */
package com.selvovo.connector.uipath;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class UiPathRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * These fields are public constants, so other connector code can read each setting through its
	 * field.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()
			.description(
					"The path to the desired UiPath Test Manager instance. eg. https://cloud.uipath.com/{organization}/{tenant}/testmanager_")
			.create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
