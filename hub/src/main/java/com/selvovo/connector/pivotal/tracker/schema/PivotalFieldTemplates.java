/*
 * Holds shared field templates, each pairing an identifier with a display label, for mapsTo in
 * field builders such as PivotalFieldBuilders.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PivotalFieldTemplates {
	public static final FieldTemplate<ValueWithLabel> SUBTYPE = FieldTemplate.newFieldTemplate("$subtype", "Subtype");

	public static final FieldTemplate<String> HANDLE_ID = FieldTemplate.newFieldTemplate("$handleId", "Handle ID");
	public static final FieldTemplate<String> PARENT_STORY_ID = FieldTemplate.newFieldTemplate("$parentStoryId", "Parent Story ID");

	public static final FieldTemplate<ArtifactLink> BEFORE = FieldTemplate.newFieldTemplate("before", "Before");
	public static final FieldTemplate<ArtifactLink> AFTER = FieldTemplate.newFieldTemplate("after", "After");

	/**
	 * The private constructor keeps this constant holder from being instantiated; only its static
	 * templates are used.
	 */
	private PivotalFieldTemplates() {

	}

}
