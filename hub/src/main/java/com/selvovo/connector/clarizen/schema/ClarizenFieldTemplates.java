/*
 * Holds field templates, each pairing an identity with a display label. ANCESTOR_PROGRAM is the
 * template that the ancestor-program link maps to, while the field builder gives that link its own
 * per-type identity.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ContainerLink;

public class ClarizenFieldTemplates {

	public static final FieldTemplate<String> EXTERNAL_ID = FieldTemplate.newFieldTemplate("ExternalID", "External ID");
	public static final FieldTemplate<ContainerLink> ANCESTOR_PROGRAM = FieldTemplate.newFieldTemplate("$ancestorProgram", "Ancestor Program");
	public static final FieldTemplate<ContainerLink> PARENT_PROJECT_TASK_MILESTONE = FieldTemplate.newFieldTemplate("$parentProjectTaskMilestone", "Parent Artifact");

}
