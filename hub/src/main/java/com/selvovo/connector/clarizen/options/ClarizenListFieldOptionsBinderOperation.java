/*
 * Decides which options-listing operation supplies the allowed values for which field, depending
 * on the context the framework asks about: schema scope, artifact, transition, search definition,
 * query-language search or handle. The framework calls one overload per context and each registers
 * its bindings on the given binder. Type options come from ClarizenListTypesOperation and status
 * options from ClarizenListStatusFieldOptionsOperation. In the artifact and query-language search
 * contexts, every other labelled-value field is bound to the generic
 * ClarizenListFieldOptionsOperation.
 */
package com.selvovo.connector.clarizen.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ClarizenListFieldOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	/**
	 * In schema scope only the type field gets options; status and picklists are not bound here.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ClarizenListTypesOperation.class, ArtifactFields.TYPE);

	}

	/**
	 * An artifact gets type, status and all its remaining picklist fields.
	 */
	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		binder.bind(ClarizenListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(ClarizenListStatusFieldOptionsOperation.class, ArtifactFields.STATUS);

		bindPicklistFields(artifact, binder);

	}
	
	/**
	 * A transition only offers status choices, since it changes the state and not the type.
	 */
	@Override
	protected void bindListFieldOptionsOperations(Transition transition, ListFieldOptionsOperationBinder binder) {
		binder.bind(ClarizenListStatusFieldOptionsOperation.class, ArtifactFields.STATUS);
	}

	/**
	 * Binds every field of the entity whose value type is ValueWithLabel, except type and status.
	 * Those two are skipped because they already have their own operations, and binding them here
	 * would give them a second, generic operation.
	 */
	private void bindPicklistFields(Entity entity, ListFieldOptionsOperationBinder binder) {
		FieldIterable
				.from(entity)
				.filter(FieldPredicates.ofType(ValueWithLabel.class))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.STATUS)))
				.forEach(field -> binder.bind(ClarizenListFieldOptionsOperation.class, field));
	}

	/**
	 * A plain search definition exposes only the type field's options.
	 */
	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ClarizenListTypesOperation.class, ArtifactFields.TYPE);
	}

	/**
	 * A query-language search gets the same bindings as an artifact, so picklist values can be
	 * offered in queries.
	 */
	@Override
	protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		binder.bind(ClarizenListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(ClarizenListStatusFieldOptionsOperation.class, ArtifactFields.STATUS);
		bindPicklistFields(searchDefinition, binder);
	}

	/**
	 * A handle carries only the type field's options.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		binder.bind(ClarizenListTypesOperation.class, ArtifactFields.TYPE);
	}
}
