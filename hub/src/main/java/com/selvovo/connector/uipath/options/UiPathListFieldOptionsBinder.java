/*
 * Binds option-listing operations to fields, separately for each kind of scope the base binder
 * class hands in. A full artifact scope gets the complete set: projects, types, labels, test
 * execution status, both test case log results, and a custom-field lookup for each schema field
 * marked as custom. Handle, schema-scope, partial-artifact and search scopes get only the project
 * and type lists. A test step scope gets only the log result list.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.uipath.schema.UiPathFieldProperties;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogSchema;
import com.selvovo.connector.uipath.schema.UiPathTestExecutionSchema;

public class UiPathListFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(Artifact scope, ListFieldOptionsOperationBinder binder) {
		binder.bind(UiPathListProjectsOperation.class, ArtifactFields.PROJECT);
		binder.bind(UiPathListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(UiPathListLabelsOperation.class, UiPathFieldTemplates.LABELS);
		binder.bind(UiPathListTestExecutionStatus.class, UiPathTestExecutionSchema.STATUS);
		binder.bind(UiPathListTestCaseLogBusinessResult.class, UiPathTestCaseLogSchema.BUSINESS_RESULT);
		binder.bind(UiPathListTestCaseLogResult.class, UiPathTestCaseLogSchema.RESULT);
		// Custom fields are read from this artifact's own schema, so the bound set varies per
		// artifact. Only fields whose custom-field property equals true are bound, each to the
		// same lookup operation, which then finds the options by the field's label.
		scope.getSchema().getFields().stream()
				.filter(FieldPredicates.withPropertyValue(UiPathFieldProperties.CUSTOM_FIELD, true))
				.forEach(field -> binder.bind(UiPathListCustomFieldOptionsOperation.class, field));
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle scope, ListFieldOptionsOperationBinder binder) {
		// These scopes read no schema here, so no custom or type-specific fields get option lists;
		// only project and type are offered.
		binder.bind(UiPathListProjectsOperation.class, ArtifactFields.PROJECT);
		binder.bind(UiPathListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope scope, ListFieldOptionsOperationBinder binder) {
		binder.bind(UiPathListProjectsOperation.class, ArtifactFields.PROJECT);
		binder.bind(UiPathListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(PartialArtifact scope, ListFieldOptionsOperationBinder binder) {
		binder.bind(UiPathListProjectsOperation.class, ArtifactFields.PROJECT);
		binder.bind(UiPathListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition scope, ListFieldOptionsOperationBinder binder) {
		binder.bind(UiPathListProjectsOperation.class, ArtifactFields.PROJECT);
		binder.bind(UiPathListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(TestStep scope, ListFieldOptionsOperationBinder binder) {
		// This is the same operation the artifact scope binds to the log RESULT field, reused here
		// for a test step.
		binder.bind(UiPathListTestCaseLogResult.class, UiPathTestCaseLogSchema.RESULT);
	}
}
