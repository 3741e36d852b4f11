/*
 * Declares the connection settings of a legacy Integrity repository: server location, credentials,
 * server date format, attachment and comment field names, and proxy settings. Each constant is
 * built once through the Fields builders. The date format and comment field set their own
 * identity, label and description, while the credentials and attachment field are mapped to shared
 * field definitions.
 */
package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

public class IntegrityLegacyRepositorySchema extends DefineRepositorySchemaOperation {
	/**
	 * The location builder accepts only URLs whose scheme is https or http.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().urlWithSchemes("https", "http")
			.create();

	/**
	 * Mapped to the common repository username and password fields rather than given an identity
	 * of their own.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).create();
	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).create();

	public static final Field<ValueWithLabel> DATE_FORMAT = Fields.newValueWithLabelField().label("Server Date Format")
			.identity("dateFormat")
			.description("The date format of the Integrity server. If left blank, the date format will default to "
					+ "the English (United States) format. This setting must match the PTC Integrity server\u2019s "
					+ "date format setting.")
			.create();

	/**
	 * Mapped to the attachment field template from the legacy templates, so that template
	 * identifies this setting.
	 */
	public static final Field<String> ATTACHMENT_FIELD_ID = Fields.newStringField()
			.mapsTo(IntegrityLegacyFieldTemplates.ATTACHMENT_FIELD_ID).description(
					"The name (not the 'display name') of the attachment field. The field must exist on an artifact "
							+ "type that requires attachment support. Only one field at a time may be selected as the attachment field. "
							+ "Refer to connector documentation for more information.")
			.create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	/**
	 * Comment field of the legacy repository settings
	 */
	public static final Field<String> COMMENT_FIELD = Fields.newStringField().label("Comment Field Name").identity(
			"commentField").description(
			"The name (not the 'display name') of the comment field. This should be a long text field with logging enabled in PTC Integrity. "
					+ "Only one field at a time may be selected as the comment field. See Connector Docs for additional information.")
			.create();
}
