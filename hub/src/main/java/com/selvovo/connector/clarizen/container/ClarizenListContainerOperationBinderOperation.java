/*
 * Binds the operations that list candidate containers for Clarizen container link fields. Each
 * overload delegates to one bind method, whatever artifact, schema scope, containment or search
 * definition it receives. The same two bindings therefore always apply: program listing for the
 * ancestor program template and project listing for the parent template.
 */
package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

public class ClarizenListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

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

	@Override
	protected void bindListContainerOperations(QueryLanguageSearchDefinition searchDefinition,
			ListContainerOperationBinder binder) {
		bind(binder);
	}

	private void bind(ListContainerOperationBinder binder) {
		binder.bind(ClarizenListProgramContainerOperation.class, ClarizenFieldTemplates.ANCESTOR_PROGRAM);

		// The milestone, project and task schemas all map PARENT_ARTIFACT to this template, so all
		// three pick parents from the project list.
		binder.bind(ClarizenListProjectContainerOperation.class, ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
	}

}
