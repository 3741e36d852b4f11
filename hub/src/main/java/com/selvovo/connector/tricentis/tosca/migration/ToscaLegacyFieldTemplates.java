/*
 * Holds the legacy Tosca field templates used by the legacy schemas, searches and handle
 * migration. Workspace and type are values with labels, and the unique id is a Long. The type
 * template is also tied to the standard type field.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaLegacyFieldTemplates {

	public static final FieldTemplate<ValueWithLabel> WORKSPACE = FieldTemplate.newFieldTemplate("Workspace",
			"Workspace");
	public static final FieldTemplate<Long> UNIQUE_ID = FieldTemplate.newFieldTemplate("UniqueId", "UniqueId");
	public static final FieldTemplate<ValueWithLabel> TYPE = FieldTemplate.newFieldTemplate(StandardFields.TYPE,
			"Type", "Type");
}
