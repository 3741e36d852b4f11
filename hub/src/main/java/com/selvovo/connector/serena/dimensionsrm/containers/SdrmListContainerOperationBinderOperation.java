/*
 * Registers the category listing operation for the container-component field. The same
 * registration happens whether the binder is asked for an artifact, a schema scope or a
 * containment.
 */
package com.selvovo.connector.serena.dimensionsrm.containers;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;

public class SdrmListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

	@Override
	protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
		bind(binder);
	}

	@Override
	protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope,
			ListContainerOperationBinder binder) {
		bind(binder);
	}

	@Override
	protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
		bind(binder);
	}

	/**
	 * All three overrides delegate here, so they always bind the same operation to the same field.
	 */
	private void bind(ListContainerOperationBinder binder) {
		binder.bind(SdrmCategoryListContainerOperation.class, ArtifactFields.CONTAINER_COMPONENT);
	}
}
