/*
 * Registers which options operation answers each field, depending on what the options are listed
 * for. A schema scope, a search definition or an artifact handle gets only the type and project
 * operations, and a test step gets only the status operation. A full artifact gets type and
 * project plus priority, status, template and test case type, and also the custom-field operation
 * for each custom single-value field and each list-of-value field it carries.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.gurock.testrail.convert.fields.TestRailValueWithLabelConverter;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactSchema;

import java.util.List;
import java.util.stream.Collectors;

public class TestRailListFieldOptionsOperationBinderOperation
		extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {

		bindCommonFields(binder);

	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {

		bindCommonFields(binder);

		binder.bind(TestRailListPrioritiesOptionsOperation.class, ArtifactFields.PRIORITY);
		binder.bind(TestRailListStatusesOptionsOperation.class, ArtifactFields.STATUS);
		binder.bind(TestRailListTemplatesOptionsOperation.class, TestRailTestCaseArtifactSchema.TEMPLATE);
		binder.bind(TestRailListTestCaseTypesOptionsOperation.class, TestRailTestCaseArtifactSchema.TEST_CASE_TYPE);

		// Each discovered field is bound to the same generic custom-field operation, which looks
		// up the field's definition by its identity when the options are listed.
		getCustomValueWithLabelFields(artifact).forEach((field) -> bindListCustomFielOptions(field, binder));
		getMultiValueWithLabelFields(artifact).forEach((field) -> bindListCustomFielOptions(field, binder));

	}

	private List<Field<ValueWithLabel>> getCustomValueWithLabelFields(Artifact artifact) {
		// Of the single-value ValueWithLabel fields, only those that
		// TestRailValueWithLabelConverter reports as custom get the custom-field operation.
		return FieldIterable.from(artifact).type(ValueWithLabel.class).stream()
				.filter(TestRailValueWithLabelConverter::isCustomValueWithLabelField).collect(Collectors.toList());
	}

	private List<Field<List<ValueWithLabel>>> getMultiValueWithLabelFields(Artifact artifact) {
		// Unlike the single-value case, every field whose elements are ValueWithLabel is bound
		// here, with no custom-field filter.
		return FieldIterable.from(artifact).componentType(ValueWithLabel.class).stream().collect(Collectors.toList());
	}

	private void bindListCustomFielOptions(Field<?> field, ListFieldOptionsOperationBinder binder) {
		binder.bind(TestRailAbstractListCustomFieldOptionsOperation.class, field);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {

		bindCommonFields(binder);

	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle, ListFieldOptionsOperationBinder binder) {

		bindCommonFields(binder);

	}

	/**
	 * Type and project are bound for every target except test steps.
	 */
	private void bindCommonFields(ListFieldOptionsOperationBinder binder) {

		binder.bind(TestRailListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(TestRailListProjectsOperation.class, ArtifactFields.PROJECT);

	}

	@Override
	protected void bindListFieldOptionsOperations(TestStep testStep, ListFieldOptionsOperationBinder binder) {

		binder.bind(TestRailListStatusesOptionsOperation.class, ArtifactFields.STATUS);

	}

}
