/*
 * Defines the settings fields of an Integrity repository: location, credentials, attachment and
 * comment field names, proxy and throttling. Each field is a static constant built once through
 * the Fields builders. mapsTo ties a field to a shared repository or template field, and the
 * description text tells users what to enter.
 */
package com.selvovo.connector.ptc.integrity;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.net.URI;

/**
 * Schema for a Repository.
 */
public class IntegrityRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * The location must be a URL, and only the https and http schemes are accepted.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()
			.urlWithSchemes("https", "http")
			.create();
	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(RepositoryFields.USERNAME)
			.create();
	public static final Field<String> PASSWORD = Fields.newStringField()
			.mapsTo(RepositoryFields.PASSWORD)
			.create();
	/**
	 * Expects the field's name, not its display name, and exactly one field may be chosen.
	 */
	public static final Field<String> ATTACHMENT_FIELD_ID = Fields
			.newStringField()
			.mapsTo(IntegrityFieldTemplates.ATTACHMENT_FIELD_ID)
			.description("The name (not the 'display name') of the attachment field. "
					+ "The field must exist on an artifact type that requires attachment support. Only one field at a time may be selected as the attachment field. "
					+ "Refer to connector documentation for more information.")
			.create();
	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	/**
	 * Unlike the other string fields, this one sets its own label and identity instead of mapping
	 * to a shared field.
	 */
	public static final Field<String> COMMENT_FIELD = Fields
			.newStringField()
			.label("Comment Field Name")
			.identity("commentField")
			.description(
					"The name (not the 'display name') of the comment field. This should be a long text field with logging enabled in PTC Integrity. "
							+ "Only one field at a time may be selected as the comment field. See Connector Docs for additional information.")
			.create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
