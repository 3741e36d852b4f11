/*
 * Declares typed property keys that the connector attaches to schema fields, each backed by a
 * string key under the "prop." prefix. IS_SYNTHETIC is set on fields such as $type and $revision.
 * The string keys carry a per-field identity or relationship name.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public final class SalesforceFieldProperties {

	public static final FieldPropertyKey<Boolean> IS_SYNTHETIC = FieldPropertyKey.booleanProperty("prop.synthetic-field");

	public static final FieldPropertyKey<String> FILE_ATTACHMENT_FIELD_IDENTITY = FieldPropertyKey
			.stringProperty("prop.file-identity");

	public static final FieldPropertyKey<String> ATTACHMENT_RELATIONSHIP_NAME = FieldPropertyKey
			.stringProperty("prop.attachments-relationship-name");

	public static final FieldPropertyKey<String> FILE_RELATIONSHIP_NAME = FieldPropertyKey
			.stringProperty("prop.contentdocumentlinks-relationship-name");

	public static final FieldPropertyKey<String> EMAIL_RELATIONSHIP_NAME = FieldPropertyKey
			.stringProperty("prop.emailmessages-relationship-name");

	private SalesforceFieldProperties() {
		// utility class
	}

}
