/*
 * Declares the settings a Remedy repository connection takes: server locations, credentials, proxy
 * and throttling settings, and two URI overrides used with the REST API. Each constant is built
 * once through a Fields builder chain. identity sets the key a custom field is stored under, label
 * and description set what is shown, and mapsTo ties a field to a standard repository field.
 */
package com.selvovo.connector.bmc.remedy.repository;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class RemedyRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().description(
			"The server where Mid Tier (or the REST service) is installed").create();

	/**
	 * Has no required() call, so it may be left empty when AR System runs on the same host as Mid
	 * Tier or when REST is used.
	 */
	public static final Field<String> AR_SYSTEM_LOCATION = Fields.newStringField().identity("ar-system-location")
			.label("AR System Server")
			.description(
					"The host name of the server where AR System is installed (if different from the server where Mid Tier is installed). "
							+ "Not needed if REST API is used.").create();

	/**
	 * mapsTo makes these two values readable through RepositoryFields.USERNAME and
	 * RepositoryFields.PASSWORD, which RemedyAuthenticationOperation reads with
	 * getAttributeChecked to build its login form.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME)
			.required().create();

	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD)
			.required().create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<URI> ARTIFACT_LOCATION = Fields.newUriField().identity("artifact-location")
			.label("Substitute Artifact Location")
			.description("This field is required to format artifact URLs correctly " +
					"for REST and may be used to substitute the default artifact location.  " +
					"Please see connector docs for configuration details.").create();

	public static final Field<URI> ATTACHMENT_GATEWAY_LOCATION = Fields.newUriField()
			.identity("attachment-gateway-location")
			.label("Attachment Gateway Location")
			.description("Specifies an attachment base URI when the REST repository is behind a gateway or proxy. " +
					"Please see documentation for configuration details.").create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
