/*
 * Defines shared field templates (an identity plus a label) that iRise field definitions reuse.
 * PROJECT is tied to the standard project field. CHAPTER and KEY are connector-specific, holding
 * an artifact link and a string.
 */
package com.selvovo.connector.irise;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Provides common iRise field definitions to reduce code duplication
 */
public class IRiseFieldTemplates {

	// TODO i18n
	public static final FieldTemplate<ValueWithLabel> PROJECT = FieldTemplate.newFieldTemplate(
			StandardFields.PROJECT, "$Project", "Project");

	/**
	 * Unlike PROJECT, this template is not tied to a standard field, and its value is a link to
	 * another artifact rather than a labelled value.
	 */
	public static final FieldTemplate<ArtifactLink> CHAPTER = FieldTemplate.newFieldTemplate("$Chapter", "Chapter");

	/**
	 * Plain string template for an artifact key.
	 */
	public static final FieldTemplate<String> KEY = FieldTemplate.newFieldTemplate("$Key", "Key");

	private IRiseFieldTemplates() {
		// prevent instantiation
	}
}
