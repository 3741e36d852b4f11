/*
 * Lists the connector's artifact types, each with a display label, an id and optional tags. Test
 * case and test case log are tagged with the matching generic test management types, and test set
 * with the container tag. Static checks find an entity's type by comparing its type attribute with
 * the option built from a constant.
 */
package com.selvovo.connector.uipath.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.artifacts.types.testmanagement.TestManagementArtifactTypes;

import java.util.List;

public enum UiPathTypes implements ValueWithLabels.ToValueWithLabel {

	DEFECT("Defect", "defect"),
	REQUIREMENT("Requirement", "requirement"),
	TEST_CASE("Test Case", "testCase", TestManagementArtifactTypes.TEST_CASE),
	TEST_CASE_LOG("Test Case Log", "testCaseLog", TestManagementArtifactTypes.TEST_RESULT),
	/**
	 * Defect, requirement and test execution carry no tags. The ids are camel case, e.g.
	 * testCaseLog.
	 */
	TEST_EXECUTION("Test Execution", "testExecution"), TEST_SET("Test Set", "testSet", StandardOptionTags.CONTAINER_TYPE);

	private final String id;
	private final String label;
	private List<StandardOptionTag> tags;

	/**
	 * The label comes before the id. The varargs tags are copied into a list, which is empty for
	 * untagged types.
	 */
	UiPathTypes(String label, String id, StandardOptionTag... tags) {
		this.label = label;
		this.id = id;
		this.tags = Lists.newArrayList(tags);
	}

	/**
	 * A new option is built on each call, so the static checks below compare by equals rather than
	 * identity.
	 */
	@Override
	public ValueWithLabel toValueWithLabel() {
		ValueWithLabelBuilder builder = ValueWithLabel.builder()
				.id(id)
				.label(label);
		tags.forEach(builder::tag);
		return builder.create();
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The constant's option is the receiver of equals, so an entity with no type attribute gives
	 * false rather than throwing.
	 */
	public static boolean isRequirement(Entity entity) {
		return REQUIREMENT.toValueWithLabel().equals(entity.getAttribute(ArtifactFields.TYPE));
	}

	public static boolean isTestSet(Entity entity) {
		return TEST_SET.toValueWithLabel().equals(entity.getAttribute(ArtifactFields.TYPE));
	}

	public static boolean isTestCase(Entity entity) {
		return TEST_CASE.toValueWithLabel().equals(entity.getAttribute(ArtifactFields.TYPE));
	}

	public static boolean isTestExecution(Entity entity) {
		return TEST_EXECUTION.toValueWithLabel().equals(entity.getAttribute(ArtifactFields.TYPE));
	}

	public static boolean isTestCaseLog(Entity entity) {
		return TEST_CASE_LOG.toValueWithLabel().equals(entity.getAttribute(ArtifactFields.TYPE));
	}

	public static boolean isDefect(Entity entity) {
		return DEFECT.toValueWithLabel().equals(entity.getAttribute(ArtifactFields.TYPE));
	}
}
