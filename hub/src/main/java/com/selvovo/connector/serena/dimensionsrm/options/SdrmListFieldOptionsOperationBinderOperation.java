/*
 * Tells the framework which option-listing operation serves which field, for every kind of scope
 * the base binder exposes. Each scope binds the same fixed set: databases, projects, collections,
 * the artifact type field (served by the class list) and the recent-search "since" field. For a
 * full artifact, it also walks the schema and binds the generic attribute-value operation to every
 * label-valued field left unbound. The fixed bindings run first, so they take precedence over the
 * generic one.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFieldTemplates;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmRecentSearchDefinition;
import com.selvovo.connector.serena.dimensionsrm.search.SdrmRecentSearchSinceListOptionsOperation;

public class SdrmListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		internalBindOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// The order matters: binding the fixed fields first means the unbound check below leaves
		// them to their dedicated operations.
		internalBindOptions(binder);
		internalBindObjectTypeFields(artifact, binder);
	}

	private void internalBindObjectTypeFields(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		for (Field<?> field : artifact.getSchema().getFields()) {
			// Covers both single-valued label fields and multi-valued fields whose elements are
			// labels.
			if (field.getType() == ValueWithLabel.class || field.getComponentType() == ValueWithLabel.class) {
				// Skipping fields that are already bound keeps the dedicated operations, such as
				// the class list for the type field, from being replaced.
				if (!binder.hasOperationBinding(field)) {
					binder.bind(SdrmListFieldOptionsOperation.class, field);
				}
			}
		}

	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		internalBindOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		internalBindOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PartialArtifact artifact, ListFieldOptionsOperationBinder binder) {
		internalBindOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Person person, ListFieldOptionsOperationBinder binder) {
		internalBindOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PersonHandle personHandle, ListFieldOptionsOperationBinder binder) {
		internalBindOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PersonSearchScope personSearchScope,
			ListFieldOptionsOperationBinder binder) {
		internalBindOptions(binder);
	}

	private void internalBindOptions(ListFieldOptionsOperationBinder binder) {
		// These five bindings are identical for every scope, so any change here affects all
		// overloads at once.
		binder.bind(SdrmListDatabasesOperation.class, SdrmFieldTemplates.DATABASE);
		binder.bind(SdrmListProjectsOperation.class, SdrmFieldTemplates.PROJECT);
		binder.bind(SdrmListCollectionsOperation.class, SdrmFieldTemplates.COLLECTION);
		binder.bind(SdrmListClassesOperation.class, ArtifactFields.TYPE);
		binder.bind(SdrmRecentSearchSinceListOptionsOperation.class, SdrmRecentSearchDefinition.SINCE);
	}
}
