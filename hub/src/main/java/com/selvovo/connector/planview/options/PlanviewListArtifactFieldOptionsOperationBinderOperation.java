/*
 * Decides which options operation supplies the choices for which field, separately for each kind
 * of schema scope. Generic schema scopes, artifacts and query-language searches share a common set
 * of bindings for project, type, PPL parent and work status. Artifacts and query-language searches
 * also bind the structure-backed custom operation to each custom field holding one ValueWithLabel,
 * and artifacts also bind it to custom list-of-ValueWithLabel fields. Plain search definitions and
 * worklogs get their own fixed bindings. Custom fields are found by scanning the scope's fields at
 * bind time and keeping those the custom field retriever accepts.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.planview.migration.PlanviewLegacyArtifactSchemaScope;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.schema.PlanviewWorklogSchema;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;
import com.selvovo.connector.planview.search.PlanviewSearchFields;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Binds list field options operations to {@link Field}s of artifact schema
 * scopes, {@link Artifact}s, {@link SearchDefinition}s and {@link Worklog}s
 * 
 */
public class PlanviewListArtifactFieldOptionsOperationBinderOperation extends
		ListArtifactFieldOptionsOperationBinderOperation {

	/**
	 * Generic scopes get only the fixed common bindings; no field list is scanned here, so custom
	 * fields stay unbound.
	 */
	@Override
	protected void bindListFieldOptionsOperations(final ArtifactSchemaScope artifactSchemaScope,
			final ListFieldOptionsOperationBinder binder) {
		bindCommonOperations(binder);
	}

	/**
	 * Artifacts get the common bindings first, then their custom single-select and multi-select
	 * fields, all bound to the same structure-backed operation.
	 */
	@Override
	protected void bindListFieldOptionsOperations(final Artifact artifactSchemaScope,
			final ListFieldOptionsOperationBinder binder) {
		bindCommonOperations(binder);
		bindCustomSingleSelectOptionsOperations(artifactSchemaScope, binder);
		bindCustomMultiSelectOptionsOperations(artifactSchemaScope, binder);
	}

	/**
	 * Does not call bindCommonOperations. The project options are bound to both
	 * ArtifactFields.PROJECT and the search project field, there is no PPL parent binding, and a
	 * since option is added.
	 */
	@Override
	protected void bindListFieldOptionsOperations(final SearchDefinition searchDefinition,
			final ListFieldOptionsOperationBinder binder) {
		binder.bind(PlanviewListProjectOperation.class, ArtifactFields.PROJECT);
		binder.bind(PlanviewListProjectOperation.class, PlanviewSearchFields.PROJECT);
		binder.bind(PlanviewListTypesOperation.class, PlanviewArtifactFields.TYPE);
		binder.bind(PlanviewListStatusOptionsOperation.class, PlanviewArtifactFields.WORK_STATUS);
		binder.bind(PlanviewListSearchSinceOptionsOperation.class, PlanviewSearchFields.SINCE);
	}

	/**
	 * Combines the common bindings, custom single-select fields from the search's own schema, and
	 * the since option; custom multi-select fields are not bound for this scope.
	 */
	@Override
	protected void bindListFieldOptionsOperations(final QueryLanguageSearchDefinition searchDefinition,
			final ListFieldOptionsOperationBinder binder) {
		bindCommonOperations(binder);
		bindQueryLanguageCustomSingleSelectOptionsOperations(searchDefinition, binder);
		binder.bind(PlanviewListSearchSinceOptionsOperation.class, PlanviewSearchFields.SINCE);
	}

	/**
	 * Worklogs bind only payroll code and integrated status; none of the common bindings apply.
	 */
	@Override
	protected void bindListFieldOptionsOperations(final Worklog artifactSchemaScope,
			final ListFieldOptionsOperationBinder binder) {
		binder.bind(PlanviewListPayrollCodeOptionsOperation.class, PlanviewWorklogSchema.PAYROLL_CODE);
		binder.bind(PlanviewWorklogIntegratedStatusListOptionsOperation.class,
				PlanviewWorklogSchema.INTEGRATED_STATUS);
	}

	/**
	 * Static because it uses only the binder. It is shared by three overloads, so those scopes
	 * offer the same project, type, PPL parent and work status options.
	 */
	private static void bindCommonOperations(final ListFieldOptionsOperationBinder binder) {

		// Project is bound through the legacy schema scope's field, while the search binding uses
		// ArtifactFields.PROJECT.
		binder.bind(PlanviewListProjectOperation.class, PlanviewLegacyArtifactSchemaScope.PROJECT);
		binder.bind(PlanviewListTypesOperation.class, PlanviewArtifactFields.TYPE);
		binder.bind(PlanviewListPplParentOperation.class, PlanviewFieldTemplates.PPL_PARENT);
		binder.bind(PlanviewListStatusOptionsOperation.class, PlanviewArtifactFields.WORK_STATUS);
	}

	private void bindCustomSingleSelectOptionsOperations(final Artifact artifactSchemaScope,
			final ListFieldOptionsOperationBinder binder) {

		// Each single-value field that passes the custom check gets the structure-backed
		// operation; its options come from the structure named by the field's id.
		for (Field<ValueWithLabel> customField : getCustomValueWithLabelFields(artifactSchemaScope)) {
			binder.bind(PlanviewCustomValueWithLabelListOptionsOperation.class, customField);
		}
	}

	private void bindCustomMultiSelectOptionsOperations(final Artifact artifactSchemaScope,
			final ListFieldOptionsOperationBinder binder) {

		// Multi-select fields reuse the single-select operation, so both kinds list the same
		// structure entries.
		for (Field<List<ValueWithLabel>> customField : getCustomMultiValueWithLabelFields(artifactSchemaScope)) {
			binder.bind(PlanviewCustomValueWithLabelListOptionsOperation.class, customField);
		}
	}

	/**
	 * type(ValueWithLabel.class) picks fields whose value is a single ValueWithLabel, as the
	 * Field<ValueWithLabel> result type shows.
	 */
	private List<Field<ValueWithLabel>> getCustomValueWithLabelFields(final Artifact artifactSchemaScope) {
		return FieldIterable.from(artifactSchemaScope).type(ValueWithLabel.class).stream()
				.filter(PlanviewCustomFieldSchemaRetriever::isCustomField).collect(Collectors.toList());

	}

	/**
	 * componentType(ValueWithLabel.class) picks fields whose value is a list of ValueWithLabel,
	 * matching the Field<List<ValueWithLabel>> result type.
	 */
	private List<Field<List<ValueWithLabel>>> getCustomMultiValueWithLabelFields(final Artifact artifactSchemaScope) {
		return FieldIterable.from(artifactSchemaScope).componentType(ValueWithLabel.class).stream()
				.filter(PlanviewCustomFieldSchemaRetriever::isCustomField).collect(Collectors.toList());

	}

	/**
	 * Reads fields from the search's schema rather than from an artifact and binds each custom
	 * single-value field inside the stream, without collecting a list first.
	 */
	private void bindQueryLanguageCustomSingleSelectOptionsOperations(final SearchDefinition queryLanguageSchema,
			final ListFieldOptionsOperationBinder binder) {
		FieldIterable.from(queryLanguageSchema.getSchema().getFields()).type(ValueWithLabel.class)
				.stream()
				.filter(PlanviewCustomFieldSchemaRetriever::isCustomField)
				.forEach(
						customValueWithLabelField -> binder.bind(PlanviewCustomValueWithLabelListOptionsOperation.class,
								customValueWithLabelField));
	}

}
