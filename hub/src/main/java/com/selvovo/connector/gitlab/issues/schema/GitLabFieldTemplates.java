/*
 * Declares shared field templates, each built from a lower-case id and a display name. The type
 * parameter fixes the value type: Long for IID, a labelled value for iteration, and lists of
 * artifact links for the four relation templates.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class GitLabFieldTemplates {

	/**
	 * The artifact handle schema maps its required issue id onto this template.
	 */
	public static final FieldTemplate<Long> IID = FieldTemplate.newFieldTemplate("iid", "IID");
	public static final FieldTemplate<ValueWithLabel> ITERATION = FieldTemplate.newFieldTemplate("iteration",
			"Iteration");
	public static final FieldTemplate<List<ArtifactLink>> BLOCKS = FieldTemplate.newFieldTemplate("blocks", "Blocks");
	public static final FieldTemplate<List<ArtifactLink>> IS_BLOCKED_BY = FieldTemplate
			.newFieldTemplate("is_blocked_by", "Is Blocked By");

	public static final FieldTemplate<List<ArtifactLink>> LINKED_ISSUES = FieldTemplate
			.newFieldTemplate("linked_issues", "Linked Issues");
	public static final FieldTemplate<List<ArtifactLink>> RELATES_TO = FieldTemplate.newFieldTemplate("relates_to",
			"Relates To");

}
