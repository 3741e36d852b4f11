/*
 * Defines three field templates used by the TestRail builders: two container-link templates for
 * test suite and section, and one string template for the parent test ID.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ContainerLink;

public class TestRailFieldTemplates {
	/**
	 * Its key suite_id matches the identity set in testSuite(); section() also reuses its
	 * template's key, while parentSection() uses parent_id.
	 */
	public static final FieldTemplate<ContainerLink> TEST_SUITE = FieldTemplate.newFieldTemplate("suite_id",
			"Test Suite / Baseline");
	public static final FieldTemplate<ContainerLink> SECTION = FieldTemplate.newFieldTemplate("section_id", "Section");
	public static final FieldTemplate<String> PARENT_TEST_ID = FieldTemplate.newFieldTemplate("$test_id",
			"Parent Test ID");
}
