/*
 * Reports whether an entity's standard TYPE option carries a given test-management tag. The four
 * public methods differ only in the tag they pass.
 */
package com.selvovo.hub.artifact;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementArtifactTypes;

import org.springframework.stereotype.Component;

@Component
public class TestManagementEntityTypeService {
	public boolean hasTestCaseTemplateType(Entity entity) {
		return entityHasTypeWithTag(entity, TestManagementArtifactTypes.TEST_CASE_TEMPLATE);
	}

	public boolean hasTestCaseType(Entity entity) {
		return entityHasTypeWithTag(entity, TestManagementArtifactTypes.TEST_CASE);
	}

	public boolean hasTestExecutionType(Entity entity) {
		return entityHasTypeWithTag(entity, TestManagementArtifactTypes.TEST_EXECUTION);
	}

	public boolean hasTestResultType(Entity entity) {
		return entityHasTypeWithTag(entity, TestManagementArtifactTypes.TEST_RESULT);
	}

	/**
	 * Uses the first ValueWithLabel field mapped to StandardFields.TYPE. The result is false when
	 * there is no such field, when its attribute is null (map then yields empty), or when the tag
	 * is absent.
	 */
	private boolean entityHasTypeWithTag(Entity entity, StandardOptionTag tag) {
		return FieldIterable.from(entity)
				.type(ValueWithLabel.class)
				.filter(FieldPredicates.standardField(StandardFields.TYPE))
				.stream()
				.findFirst()
				.map(entity::getAttribute)
				.map(value -> value.hasTag(tag))
				.orElse(false);
	}
}
