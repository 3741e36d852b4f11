/*
 * Binds IntegrityListContainerOperation to the document field template in each of the three
 * contexts (artifact, schema scope and containment). The context argument is ignored, so every
 * context gets the same single binding.
 */
package com.selvovo.connector.ptc.integrity.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

public class IntegrityListContainerOperationBinder extends ListContainerOperationBinderOperation {

	@Override
	protected void bindListContainerOperations(final Artifact artifact, final ListContainerOperationBinder binder) {
		bindListContainers(binder);
	}

	private void bindListContainers(ListContainerOperationBinder binder) {
		binder.bind(IntegrityListContainerOperation.class, IntegrityFieldTemplates.DOCUMENT);
	}

	@Override
	protected void bindListContainerOperations(final ArtifactSchemaScope artifactSchemaScope,
			final ListContainerOperationBinder binder) {
		bindListContainers(binder);
	}

	@Override
	protected void bindListContainerOperations(final Containment containment, final ListContainerOperationBinder binder) {
		bindListContainers(binder);
	}

}
