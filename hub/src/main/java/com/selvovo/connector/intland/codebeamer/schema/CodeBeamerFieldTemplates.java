/*
 * Declares field templates for codeBeamer-specific fields, each created from two strings. The
 * field builders and creators bind fields to them with mapsTo.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.List;

public class CodeBeamerFieldTemplates {

	/**
	 * Used both by the children builder and by the "children" hint in
	 * CodeBeamerMultiArtifactLinkFieldCreator, so both produce fields mapped to the same template.
	 */
	public static final FieldTemplate<List<ArtifactLink>> CHILDREN = FieldTemplate.newFieldTemplate( "children",
			"Children");

	public static final FieldTemplate<ArtifactLink> PREDECESSOR = FieldTemplate.newFieldTemplate( "predecessor",
			"Predecessor");

	public static final FieldTemplate<ArtifactLink> SUCCESSOR = FieldTemplate.newFieldTemplate( "successor",
			"Successor");

	/**
	 * The first string contains a space, unlike the other templates.
	 */
	public static final FieldTemplate<String> ABSOLUTE_POSITION = FieldTemplate.newFieldTemplate(
			"absolute position", "Absolute Position");

	/**
	 * Its two strings match the identity and label that CodeBeamerFields.DOWNSTREAM_REFERENCES
	 * sets.
	 */
	public static final FieldTemplate<List<ArtifactLink>> DOWNSTREAM_REFERENCES	= FieldTemplate.newFieldTemplate(
			"downstreamReferences", "Downstream References");

	private CodeBeamerFieldTemplates() {
	}

}
