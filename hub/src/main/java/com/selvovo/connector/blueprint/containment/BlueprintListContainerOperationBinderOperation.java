/*
 * Binds BlueprintListContainerOperation to the PARENT_CONTAINER field when asked for an artifact
 * or a containment. For a schema scope it binds nothing.
 */
package com.selvovo.connector.blueprint.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

public class BlueprintListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

	@Override
	protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
		binder.bind(BlueprintListContainerOperation.class, BlueprintFieldTemplates.PARENT_CONTAINER);
	}

	/**
	 * In a schema-scope context no list-container operation is bound, so none is offered there.
	 */
	@Override
	protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope,
			ListContainerOperationBinder binder) {
	}

	@Override
	protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
		binder.bind(BlueprintListContainerOperation.class, BlueprintFieldTemplates.PARENT_CONTAINER);
	}
}
