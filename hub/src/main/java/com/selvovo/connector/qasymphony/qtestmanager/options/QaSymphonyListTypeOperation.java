/*
 * Offers a fixed list of six artifact types as options in a set order. Each option's id is the
 * enum's path-like value. Most options also carry a property naming the type for attachment
 * retrieval. Some carry tags that mark them as a container, test case, test execution, test result
 * or internal type.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.testmanagement.TestManagementArtifactTypes;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyListTypeOperation
		extends
			ListFieldOptionsOperation {

	/**
	 * Key under which getBuilder stores each type's attachment name on the option.
	 */
	public static final String PROPERTY_NAME_FOR_RETRIEVING_ATTACHMENT = "com.selvovo.qasymphony.qtestmanager.name_for_retrieving_attachment";

	/**
	 * Used only for types that have an attachment name; module and test run are built directly,
	 * without the property.
	 */
	private static ValueWithLabelBuilder getBuilder(
			QaSymphonyTypeIds qaSymphonyTypeIds) {
		return ValueWithLabel.builder().id(qaSymphonyTypeIds.toString())
				.property(PROPERTY_NAME_FOR_RETRIEVING_ATTACHMENT,
						qaSymphonyTypeIds.getNameForRetrievingAttachment());
	}

	private static final ValueWithLabel DEFECT_TYPE = getBuilder(
			QaSymphonyTypeIds.DEFECT).label("Defect").create();
	/**
	 * Module is the only option tagged as a container type.
	 */
	private static final ValueWithLabel MODULE_TYPE = ValueWithLabel.builder()
			.id(QaSymphonyTypeIds.MODULE.toString()).label("Module")
			.tag(StandardOptionTags.CONTAINER_TYPE).create();
	private static final ValueWithLabel REQUIREMENT_TYPE = getBuilder(
			QaSymphonyTypeIds.REQUIREMENT).label("Requirement").create();
	private static final ValueWithLabel TEST_CASE_TYPE = getBuilder(
			QaSymphonyTypeIds.TEST_CASE).label("Test Case")
					.tag(TestManagementArtifactTypes.TEST_CASE)
					.tag(StandardOptionTags.INTERNAL_TYPE).create();
	private static final ValueWithLabel TEST_RUN_TYPE = ValueWithLabel.builder()
			.id(QaSymphonyTypeIds.TEST_RUN.toString()).label("Test Run")
			.tag(TestManagementArtifactTypes.TEST_EXECUTION)
			.tag(StandardOptionTags.INTERNAL_TYPE)
			.create();
	private static final ValueWithLabel TEST_LOG_TYPE = getBuilder(
			QaSymphonyTypeIds.TEST_LOG).label("Test Log")
					.tag(TestManagementArtifactTypes.TEST_RESULT)
					.tag(StandardOptionTags.INTERNAL_TYPE).create();

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// The same immutable constants are returned on every call. This order is exactly what
		// callers see, because the ordering is none.
		return ImmutableList.of(DEFECT_TYPE, MODULE_TYPE, REQUIREMENT_TYPE,
				TEST_CASE_TYPE, TEST_RUN_TYPE, TEST_LOG_TYPE);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
