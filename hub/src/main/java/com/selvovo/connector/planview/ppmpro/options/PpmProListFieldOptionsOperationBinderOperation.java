/*
 * Tells the options framework which operation supplies the choices for each field, in four binding
 * contexts: schema scope, artifact handle, full artifact and search definition. The schema-scope
 * and handle contexts bind only the fixed type list. A full artifact also binds the project list,
 * and sends every other ValueWithLabel field to the generic list-values operation. Searches choose
 * a type lister by search type, then bind projects and saved filters.
 */
package com.selvovo.connector.planview.ppmpro.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.search.PpmProDefineFilterSearchOperation;
import com.selvovo.connector.planview.ppmpro.search.PpmProListSearchTypesOperation;

/**
 * List the possible options for any field
 */
public class PpmProListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {

		// With only a schema scope there is no artifact schema to walk, so only TYPE gets options
		// here.
		binder.bind(PpmProListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle, ListFieldOptionsOperationBinder binder) {
		binder.bind(PpmProListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		binder.bind(PpmProListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(PpmProListProjectsOperation.class, ArtifactFields.PROJECT);
		// Walks the artifact's own schema. TYPE and PROJECT, bound just above, are filtered out so
		// that only the remaining label-valued fields go to PpmProListOptionsOperation.
		FieldIterable
				.from(artifact.getSchema().getFields())
				.filter(FieldPredicates.ofType(ValueWithLabel.class))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.PROJECT))).forEach(field -> {
					binder.bind(PpmProListOptionsOperation.class, field);
				});
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		// Search types are matched by id, not by object identity, so an equal search type built
		// elsewhere still selects the project-search branch.
		if (searchDefinition.getSearchType().getId()
				.equals(PpmProListSearchTypesOperation.SEARCH_TYPE_PROJECT.getId())) {
			/*
			 * The Projects search type only lists tasks within the selected project, so it needs a designated type
			 * selector
			 */
			binder.bind(PpmProListTypesForProjectSearchOperation.class, ArtifactFields.TYPE);
		} else {
			binder.bind(PpmProListTypesOperation.class, ArtifactFields.TYPE);
		}
		binder.bind(PpmProListProjectsOperation.class, ArtifactFields.PROJECT);
		// FILTER is bound only in the search context. Its operation reads the chosen TYPE from the
		// context, so a type must be set before filters can be listed.
		binder.bind(PpmProListFiltersOperation.class, PpmProDefineFilterSearchOperation.FILTER);
	}

}
