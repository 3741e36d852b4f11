package com.selvovo.artifacts.spi.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.Operation;

/**
 * Binds the operations that list the containers of the container fields of an entity, one method per kind of
 * entity; a kind whose method is not overridden has no bound container listing.
 */
public abstract class ListContainerOperationBinderOperation implements Operation {

	/**
	 * execute picks one of these overloads by the entity's runtime type. Each default binds
	 * nothing.
	 */
	protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
	}

	protected void bindListContainerOperations(ArtifactSchemaScope scope, ListContainerOperationBinder binder) {
	}

	protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
	}

	protected void bindListContainerOperations(QueryLanguageSearchDefinition searchDefinition,
			ListContainerOperationBinder binder) {
	}

	/**
	 * Called by the runtime: binds the container listings for the kind of the entity. A working copy is bound as
	 * the artifact it will become.
	 */
	public void execute(Object entity, ListContainerOperationBinder binder) {
		// An entity goes only to the first branch whose type it has, so this order decides
		// wherever these types overlap. An entity of none of them binds nothing.
		if (entity instanceof ArtifactWorkingCopy) {
			bindListContainerOperations(((ArtifactWorkingCopy) entity).toArtifact(), binder);
		} else if (entity instanceof Artifact) {
			bindListContainerOperations((Artifact) entity, binder);
		} else if (entity instanceof Containment) {
			bindListContainerOperations((Containment) entity, binder);
		} else if (entity instanceof QueryLanguageSearchDefinition) {
			bindListContainerOperations((QueryLanguageSearchDefinition) entity, binder);
		} else if (entity instanceof ArtifactSchemaScope) {
			bindListContainerOperations((ArtifactSchemaScope) entity, binder);
		}
	}
}
