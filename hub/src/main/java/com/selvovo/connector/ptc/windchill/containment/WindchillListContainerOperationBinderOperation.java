/*
 * Binds container listing for Windchill. Requests can come from an artifact, a containment or a
 * schema scope, and each overload ignores that context. All three register the same
 * WindchillListContainersOperation against the PARENT_FOLDER field template, so containers are
 * always folders, whatever the artifact type.
 */
package com.selvovo.connector.ptc.windchill.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldTemplates;

public class WindchillListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

	@Override
	protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
		bindListContainerOperations(binder);
	}

	@Override
	protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
		bindListContainerOperations(binder);
	}

	@Override
	protected void bindListContainerOperations(ArtifactSchemaScope schemaScope, ListContainerOperationBinder binder) {
		bindListContainerOperations(binder);
	}

	/**
	 * Single shared binding, which keeps all three entry points identical.
	 */
	private void bindListContainerOperations(ListContainerOperationBinder binder) {
		binder.bind(WindchillListContainersOperation.class, WindchillFieldTemplates.PARENT_FOLDER);
	}
}
