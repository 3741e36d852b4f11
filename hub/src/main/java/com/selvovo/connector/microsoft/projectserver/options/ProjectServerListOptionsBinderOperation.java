/*
 * Registers which options operations serve which fields, for each kind of scope the framework
 * passes in. Every scope gets the project-list operation bound to the standard project field. Only
 * concrete artifacts and query-language search definitions, whose schemas are read here, also get
 * the lookup-entries operation. That operation is bound once per field flagged as a Project Server
 * custom field that declares options.
 */
package com.selvovo.connector.microsoft.projectserver.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;

public class ProjectServerListOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindProject(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		bindProject(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindProject(binder);

		// Each matching custom field gets its own binding. The bound operation later reads that
		// field's id property to know which lookup table to query.
		for (Field<?> field : filterCustomFieldsWithOptions(artifact.getSchema())) {
			binder.bind(ProjectServerListLookupEntriesOperation.class, field);
		}
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		bindProject(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PersonSearchScope personSearchScope,
			ListFieldOptionsOperationBinder binder) {
		bindProject(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		bindProject(binder);

		// Applies the same filtering as for a single artifact, but to the search definition's
		// schema. Custom fields in a query can then list the same lookup values.
		for (Field<?> field : filterCustomFieldsWithOptions(searchDefinition.getSchema())) {
			binder.bind(ProjectServerListLookupEntriesOperation.class, field);
		}
	}

	/**
	 * Every overload calls this, so the project field is bound whatever the scope.
	 */
	private static void bindProject(ListFieldOptionsOperationBinder binder) {
		binder.bind(ProjectServerListProjectsOperation.class, ArtifactFields.PROJECT);
	}

	private static Iterable<Field<?>> filterCustomFieldsWithOptions(Schema schema) {
		// A field passes only if both conditions hold: its custom-field flag is TRUE and it
		// declares options. The result is collected into a list.
		return FieldIterable.from(schema).filter(
				FieldPredicates.and(new FieldPredicate[] {
						FieldPredicates.withPropertyValue(ProjectServerCustomFields.CUSTOM_FIELD, Boolean.TRUE),
						FieldPredicates.hasOptions() })).toList();
	}
}
