/*
 * Declares the fields a user fills in to connect a qTest repository: location, credentials, an
 * attachment-scan toggle, and proxy and throttling settings.
 */
package com.selvovo.connector.qasymphony.qtestmanager;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class QaSymphonyRepositorySchema extends DefineRepositorySchemaOperation {
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	/**
	 * Username and password both map onto the framework's standard repository credential fields
	 * and are marked required, so a repository cannot be defined without them.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
			.create();
	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required()
			.create();

	/**
	 * Unlike the credentials, this flag is not marked required, and it is identified by an
	 * explicit string identity.
	 */
	public static final Field<Boolean> SKIP_ATTACHMENT_SCAN = Fields.newBooleanField().identity("skip-attachment-scan")
			.label("Skip Attachment Scan")
			.description(
					"If this field is checked, the attachments from qTest can still be synchronized if they are still scanning or if the attachment scan fails.")
			.create();

	/**
	 * Proxy and throttling fields come from the framework's ready-made field factories, with no
	 * customisation here.
	 */
	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
