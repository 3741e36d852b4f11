/*
 * Classifies reference fields by their targets for the converters derived from it. Container links
 * are parent links to requirement folders or documents, and links to test-suite link types from
 * entities other than test_suite. A field that is a container link is never an artifact link.
 * Otherwise, an artifact link is a reference with at least one target type in the supported set. A
 * labelled value needs exactly one target and must be none of the other kinds. Helpers also report
 * the single target and expand link targets into entity type ids.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.hp.nga.HpNgaEntityType.HpNgaSupportedEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldTypeData.HpNgaSchemaFieldTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

abstract class HpNgaAbstractReferenceFieldConverter extends HpNgaFieldConverter {
	/**
	 * Holds the id of every supported entity type plus three extra target type names that are
	 * accepted as link targets.
	 */
	private static final Set<String> SUPPORTED_TARGET_TYPES = ImmutableSet
			.<String> builder()
			.addAll(Arrays
					.asList(HpNgaSupportedEntityType.values())
					.stream()
					.map(entity -> entity.getId())
					.iterator())
			.add("work_item_root") //
			.add("test_suite_link_to_test") //
			.add("test_suite_link_to_manual") //
			.build();

	boolean isReference(HpNgaSchemaField schemaField) {
		return "reference".equals(schemaField.getFieldType());
	}

	boolean isContainerLink(HpNgaSchemaField schemaField) {
		// field is a container link if the field links to a requirement/test entity.
		for (HpNgaSchemaFieldTarget fieldTarget : schemaField.getTargets()) {
			if (isRequirementParent(fieldTarget, schemaField) || isLinkToTestSuite(fieldTarget, schemaField)) {
				return true;
			}
		}
		return false;
	}

	boolean isArtifactLink(HpNgaSchemaField schemaField) {
		if (isContainerLink(schemaField)) {
			return false;
		}
		// Any supported target is enough, so a field targeting both a supported and an unsupported
		// type still counts as an artifact link.
		return schemaField.getTargets().stream().anyMatch(this::isTargetSupported);
	}
	
	private boolean isTargetSupported(HpNgaSchemaFieldTarget target) {
		return SUPPORTED_TARGET_TYPES.contains(target.getType());
	}

	boolean isValueWithLabel(HpNgaSchemaField schemaField) {
		String targetType = getSingleFieldTargetType(schemaField);
		// A reference with two targets has a null single target type, so it is never a labelled
		// value.
		return isReference(schemaField)
				&& targetType != null
				&& !isContainerLink(schemaField)
				&& !isArtifactLink(schemaField)
				&& !"attachment".equals(targetType)
				&& !"comment".equals(targetType)
				&& !"workspace_user".equals(targetType);
	}

	private boolean isRequirementParent(HpNgaSchemaFieldTarget fieldTarget, HpNgaSchemaField schemaField) {
		return (HpNgaSupportedEntityType.REQUIREMENT_FOLDER.getId().equals(fieldTarget.getType()) || HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT
				.getId().equals(fieldTarget.getType())) && schemaField.getName().equals("parent");
	}

	/**
	 * Always false when the field belongs to test_suite itself, so that entity's links to tests
	 * are not treated as container links.
	 */
	boolean isLinkToTestSuite(HpNgaSchemaFieldTarget fieldTarget, HpNgaSchemaField schemaField) {
		return !HpNgaSupportedEntityType.TEST_SUITE.getId().equals(schemaField.getEntityName())
				&& isTestToTestSuiteLink(fieldTarget);
	}

	private boolean isTestToTestSuiteLink(HpNgaSchemaFieldTarget fieldTarget) {
		return "test_suite_link_to_test".equals(fieldTarget.getType())
				|| "test_suite_link_to_manual".equals(fieldTarget.getType());
	}

	/**
	 * Unlike the private overload, this one looks only at the owning entity's name, not at the
	 * targets or the field name.
	 */
	boolean isRequirementParent(HpNgaSchemaField schemaField) {
		return schemaField.getEntityName().equals(HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT.getId())
				|| schemaField.getEntityName().equals(HpNgaSupportedEntityType.REQUIREMENT_FOLDER.getId());
	}

	@Nullable
	HpNgaSchemaFieldTarget getSingleFieldTarget(HpNgaSchemaField schemaField) {
		List<HpNgaSchemaFieldTarget> targets = schemaField.getTargets();
		if (targets.size() == 1) {
			return targets.get(0);
		} else {
			return null;
		}
	}

	@Nullable
	String getSingleFieldTargetType(HpNgaSchemaField schemaField) {
		HpNgaSchemaFieldTarget target = getSingleFieldTarget(schemaField);
		return target == null ? null : target.getType();
	}

	@Nullable
	String getSingleFieldTargetLogicalName(HpNgaSchemaField schemaField) {
		HpNgaSchemaFieldTarget target = getSingleFieldTarget(schemaField);
		return target == null ? null : target.getLogicalName();
	}

	@SuppressWarnings("null")
	String checkTargetType(@Nullable String targetType) {
		// Throws NullPointerException with this message when the field has zero or several
		// targets, since getSingleFieldTargetType returns null then.
		return Preconditions.checkNotNull(targetType, "Expecting exactly 1 target type");
	}

	List<String> getArtifactLinkTargetTypes(HpNgaSchemaField schemaField) {
		List<String> targetTypes = new ArrayList<>();
		for (HpNgaSchemaFieldTarget fieldTarget : schemaField.getTargets()) {
			getArtifactLinkTargetType(schemaField.getName(), targetTypes, fieldTarget);
		}

		return targetTypes;
	}

	/**
	 * A test-suite link target on field "link_to_test" yields the test_suite id, and on any other
	 * field yields the gherkin and manual test ids. Any other target is kept only when fromId
	 * recognises it.
	 */
	private void getArtifactLinkTargetType(String fieldName, List<String> targetTypes,
			HpNgaSchemaFieldTarget fieldTarget) {
		String targetType = fieldTarget.getType();
		if ("test_suite_link_to_test".equals(targetType)
				|| "test_suite_link_to_manual".equals(targetType)) {
			if ("link_to_test".equals(fieldName)) {
				targetTypes.add(HpNgaSupportedEntityType.TEST_SUITE.getId());
			} else {
				targetTypes.add(HpNgaSupportedEntityType.GHERKIN_TEST.getId());
				targetTypes.add(HpNgaSupportedEntityType.MANUAL_TEST.getId());
			}
		} else if (HpNgaSupportedEntityType.fromId(targetType) != null) {
			targetTypes.add(targetType);
		}
	}

	/*
	 * Fields that NGA flags as non-required, are generally not required on creation.
	 */
	protected boolean isNotRequiredOnCreation(HpNgaSchemaField schemaField, boolean isCreation) {
		// Outside creation this is always false, so the field is always included.
		return isCreation && !schemaField.isRequired();
	}
}
