/*
 * Binds the operations that supply selectable options to fields, for each context the framework
 * asks about: a schema scope, an artifact, a search definition or a handle. Every context gets the
 * same five bindings, for the project, type, view, package and recursive fields. Artifacts also
 * get a generic select-options operation for each of their other option-bearing fields. Project
 * and type are excluded from that generic binding because they already have dedicated operations.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldTemplates;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFields;
import com.selvovo.connector.ibm.requisitepro.search.RequisiteProSearchByPackageDefinition;
import com.selvovo.connector.ibm.requisitepro.search.RequisiteProSearchByViewDefinition;

import java.util.List;

public class RequisiteProListArtifactFieldOptionsOperationBinderOperation extends
		ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindFields(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindFields(binder);

		// Project and type are filtered out so they keep only the dedicated bindings from
		// bindFields.
		List<Field<?>> otherFields = FieldIterable.from(artifact)
				.filter(FieldPredicates.hasOptions())
				.filter(FieldPredicates.not(FieldPredicates.isEqual(RequisiteProFields.PROJECT)))
				.filter(FieldPredicates.not(FieldPredicates.isEqual(RequisiteProFields.TYPE))).toList();
		for (Field<?> field : otherFields) {
			binder.bind(RequisiteProListSelectOptionsOperation.class, field);
		}
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition, ListFieldOptionsOperationBinder binder) {
		bindFields(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		bindFields(binder);
	}

	/**
	 * Binds each field constant to one option operation. The view, package and recursive fields
	 * come from search definitions rather than from artifact schemas.
	 */
	private void bindFields(ListFieldOptionsOperationBinder binder) {
		binder.bind(RequisiteProListProjectOptionsOperation.class, RequisiteProFieldTemplates.PROJECT);
		binder.bind(RequisiteProListTypeOptionsOperation.class, RequisiteProFieldTemplates.TYPE);
		binder.bind(RequisiteProListViewOptionsOperation.class, RequisiteProSearchByViewDefinition.VIEW);
		binder.bind(RequisiteProListPackageOptionsOperation.class, RequisiteProSearchByPackageDefinition.PACKAGE);
		binder.bind(RequisiteProListRecursiveOptionsOperation.class, RequisiteProSearchByPackageDefinition.RECURSIVE);
	}

}
