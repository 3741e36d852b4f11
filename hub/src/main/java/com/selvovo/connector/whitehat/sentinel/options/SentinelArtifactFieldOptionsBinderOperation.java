package com.selvovo.connector.whitehat.sentinel.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;

/**
 * Only the type field has options, wherever it appears.
 */
public class SentinelArtifactFieldOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	/**
	 * The schema scope, artifact and search contexts all bind the same options, so the type
	 * choices are the same everywhere.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope scope, ListFieldOptionsOperationBinder binder) {
		bindTypes(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindTypes(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		bindTypes(binder);
	}

	private void bindTypes(ListFieldOptionsOperationBinder binder) {
		// Only ArtifactFields.TYPE gets options; this binder gives no other field any options.
		binder.bind(SentinelListTypesOperation.class, ArtifactFields.TYPE);
	}
}
