/*
 * Holds the field templates for database, project, collection and id, each with a fixed identity
 * and label; SdrmFields and the person schemas map their fields onto these.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class SdrmFieldTemplates {

	private SdrmFieldTemplates() {
		// Constants only
	}

	public static final FieldTemplate<ValueWithLabel> DATABASE = FieldTemplate.newFieldTemplate("$database",
			"Repository Database");

	/**
	 * Unlike the other templates, this one is also tied to the platform's standard project field.
	 */
	public static final FieldTemplate<ValueWithLabel> PROJECT = FieldTemplate.<ValueWithLabel> newFieldTemplate(
			StandardFields.PROJECT, "$project", "Repository Project");

	public static final FieldTemplate<ValueWithLabel> COLLECTION = FieldTemplate.<ValueWithLabel> newFieldTemplate(
			"$collection", "Collection");

	public static final FieldTemplate<String> ID = FieldTemplate.<String> newFieldTemplate("$id", "Id");

}
