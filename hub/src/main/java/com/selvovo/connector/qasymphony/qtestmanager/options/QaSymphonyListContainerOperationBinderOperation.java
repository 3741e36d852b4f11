/*
 * Binds the module-listing container operation to the module field for artifacts and containments.
 * Nothing is bound for a schema scope, so container listing is offered only once a concrete
 * artifact or containment is involved.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

public class QaSymphonyListContainerOperationBinderOperation
		extends
			ListContainerOperationBinderOperation {
	@Override
	protected void bindListContainerOperations(Artifact self,
			ListContainerOperationBinder binder) {
		// The two overloads use the same binding, so a change to the module field or the operation
		// class must be made in both.
		binder.bind(QaSymphonyListContainerOperation.class,
				QaSymphonyFieldTemplates.MODULE);
	}

	@Override
	protected void bindListContainerOperations(Containment self,
			ListContainerOperationBinder binder) {
		binder.bind(QaSymphonyListContainerOperation.class,
				QaSymphonyFieldTemplates.MODULE);
	}

	@Override
	protected void bindListContainerOperations(
			ArtifactSchemaScope artifactSchemaScope,
			ListContainerOperationBinder listContainerOperationBinder) {
		// Nothing is bound for this scope.
	}
}
