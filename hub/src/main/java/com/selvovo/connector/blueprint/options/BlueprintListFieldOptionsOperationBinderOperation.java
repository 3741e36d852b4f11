/*
 * Tells the options framework which operation supplies the choices for each field, per scope. All
 * four scopes get the project and type listers. A concrete artifact also gets the generic field
 * options lister for each other field that has options. A search definition also binds the since
 * field of the recently-modified search to its own lister.
 */
package com.selvovo.connector.blueprint.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.blueprint.search.BlueprintDefineRecentlyModifiedSearchOperation;
import com.selvovo.connector.blueprint.search.BlueprintListSearchSinceOptionsOperation;

public class BlueprintListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);

	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact key, ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
		// Common fields are bound first. bindChoiceFields then skips project and type, so they
		// keep their dedicated listers instead of being bound a second time.
		bindChoiceFields(key, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle key, ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition key, ListFieldOptionsOperationBinder binder) {
		binder.bind(BlueprintListProjects.class, ArtifactFields.PROJECT);
		binder.bind(BlueprintListTypes.class, ArtifactFields.TYPE);

		binder.bind(BlueprintListSearchSinceOptionsOperation.class,
				BlueprintDefineRecentlyModifiedSearchOperation.SINCE);
	}

	private void bindCommonFields(ListFieldOptionsOperationBinder binder) {
		binder.bind(BlueprintListProjects.class, ArtifactFields.PROJECT);
		binder.bind(BlueprintListTypes.class, ArtifactFields.TYPE);
	}

	private void bindChoiceFields(Entity entityHandle, ListFieldOptionsOperationBinder binder) {
		for (Field<?> field : entityHandle.getSchema().getFields()) {
			// Only fields that declare options are bound, and project and type are recognised by
			// their field template, not by name or identity.
			if (field.hasOptions() && !isAlreadyBound(field)) {
				binder.bind(BlueprintListFieldOptionsOperation.class, field);
			}
		}
	}

	private boolean isAlreadyBound(Field<?> field) {
		return ArtifactFields.PROJECT.equals(field.getFieldTemplate())
				|| ArtifactFields.TYPE.equals(field.getFieldTemplate());
	}
}
