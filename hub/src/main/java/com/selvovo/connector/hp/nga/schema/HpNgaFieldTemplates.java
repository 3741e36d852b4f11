/*
 * Declares the field templates that HP NGA fields map onto when no shared artifact template fits,
 * each with an identity, a label and a value type.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.artifacts.schema.FieldTemplate.newFieldTemplate;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

/**
 * Constants for field templates
 */
public final class HpNgaFieldTemplates {

	public static final FieldTemplate<ValueWithLabel> SHARED_SPACE = newFieldTemplate("sharedSpace", "Shared Space");

	public static final FieldTemplate<ValueWithLabel> ORIGINAL_WORKSPACE = newFieldTemplate("originalWorkspace",
			"Original Workspace");

	public static final FieldTemplate<String> ID = newFieldTemplate("id", "ID");

	/**
	 * Has the same identity "id" as ID but holds a Long and is tied to the standard PERSON_ID
	 * field; getPersonIdBuilder maps onto it.
	 */
	public static final FieldTemplate<Long> PERSON_ID = newFieldTemplate(StandardFields.PERSON_ID, "id", "ID");

	public static final FieldTemplate<ValueWithLabel> RELEASE = newFieldTemplate("release", "Release");

	/**
	 * Tied to the standard PARENT_ARTIFACT field, it reuses that field's label but takes the
	 * identity "requirement-parent".
	 */
	public static final FieldTemplate<ContainerLink> REQUIREMENT_PARENT = newFieldTemplate(
			StandardFields.PARENT_ARTIFACT, "requirement-parent", StandardFields.PARENT_ARTIFACT.getLabel());

	/**
	 * Both the test steps text builder and the script builder map onto this template, with the
	 * identities "test-steps-string" and "script".
	 */
	public static final FieldTemplate<String> TEST_STEPS_STRING = newFieldTemplate("testSteps", "Test Steps");

	public static final FieldTemplate<List<ContainerLink>> TEST_SUITE_CONTAINER_LINK = newFieldTemplate("link_to_test",
			"Link to test");

	/**
	 * Its identity "user_tags" is the one listed in HpNgaFields.FIELDS_ACCEPTING_NEW_VALUES.
	 */
	public static final FieldTemplate<List<ValueWithLabel>> USER_TAGS = newFieldTemplate("user_tags", "Tags");

	public static final FieldTemplate<List<ArtifactLink>> LINK_TO_DEFECTS = newFieldTemplate("defect", "Defects");

	private HpNgaFieldTemplates() {
		// constants
	}
}
