/*
 * Binds container listing for the connector. Whether the request comes from an artifact, a schema
 * scope or a containment, the same operation is bound to the container field.
 */
package com.selvovo.connector.tricentis.tosca;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.tricentis.tosca.options.ToscaListContainerOperation;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

public class ToscaListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

	@Override
	protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
		bind(binder);
	}

	@Override
	protected void bindListContainerOperations(ArtifactSchemaScope scope, ListContainerOperationBinder binder) {
		bind(binder);
	}

	@Override
	protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
		bind(binder);
	}

	/**
	 * A single shared binding, so changing the operation or field here changes all three entry
	 * points at once.
	 */
	private void bind(ListContainerOperationBinder binder) {
		binder.bind(ToscaListContainerOperation.class, ToscaFieldTemplates.CONTAINER);
	}
}
