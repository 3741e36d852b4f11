/*
 * Tells the framework which option-listing operation serves which field in each scope it asks
 * about. All five scopes get board options for the project field and the fixed card option for the
 * type field through one shared helper. Only a full Artifact also gets list and label options and
 * one dropdown operation per custom field. So adding a field that has options for every scope
 * means changing the helper, while artifact-only fields go in the Artifact overload.
 */
package com.selvovo.connector.trello.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;

public class TrelloListFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope, ListFieldOptionsOperationBinder binder) {
		bindOptionsInScope(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindOptionsInScope(binder);
		// Both of these operations call endpoints templated on {#idBoard}, and they are bound only
		// in this overload.
		binder.bind(TrelloListListsOperation.class, TrelloArtifactSchema.LIST);
		binder.bind(TrelloListLabelsOperation.class, TrelloArtifactSchema.LABELS);

		bindCustomDropdownOptions(artifact, binder);
	}

	private void bindCustomDropdownOptions(Artifact artifact, ListFieldOptionsOperationBinder binder) {

		// Walks the artifact's fields, keeps those typed ValueWithLabel whose IS_CUSTOM_FIELD
		// property is true, and binds each one on its own to the dropdown operation; an artifact
		// with no such field binds nothing here.
		FieldIterable.from(artifact)
				.type(ValueWithLabel.class)
				.filter(FieldPredicates.withPropertyValue(TrelloArtifactSchema.IS_CUSTOM_FIELD, true))
				.forEach(field -> binder.bind(TrelloListCustomDropdownOptionsOperation.class, field));
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		bindOptionsInScope(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition, ListFieldOptionsOperationBinder binder) {
		bindOptionsInScope(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PartialArtifact artifact, ListFieldOptionsOperationBinder binder) {
		bindOptionsInScope(binder);
	}

	/**
	 * Every overload calls this, so a change here alters the options offered in every scope.
	 */
	private void bindOptionsInScope(ListFieldOptionsOperationBinder binder) {
		binder.bind(TrelloListBoardsOperation.class, ArtifactFields.PROJECT);
		binder.bind(TrelloListTypesOperation.class, ArtifactFields.TYPE);
	}

}
