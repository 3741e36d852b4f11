/*
 * Registers each Tosca search type with its operation class and its definition class. The two
 * calls per type must name the same search type, so the framework pairs the definition a user
 * fills in with the operation that runs it. Four pairs are bound: container, virtual folder, type,
 * and unique id.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class ToscaSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		
		binder.bindSearch(ToscaSearchByContainerOperation.class, ToscaSearchTypes.BY_CONTAINER);
		binder.bindSearchDefinition(ToscaSearchByContainerDefinition.class, ToscaSearchTypes.BY_CONTAINER);

		binder.bindSearch(ToscaSearchByVirtualFolderOperation.class, ToscaSearchTypes.BY_VIRTUAL_FOLDER);
		binder.bindSearchDefinition(ToscaSearchByVirtualFolderDefinition.class, ToscaSearchTypes.BY_VIRTUAL_FOLDER);

		binder.bindSearch(ToscaSearchByTypeOperation.class, ToscaSearchTypes.BY_TYPE);
		binder.bindSearchDefinition(ToscaSearchByTypeDefinition.class, ToscaSearchTypes.BY_TYPE);
		
		binder.bindSearch(ToscaSearchByFormattedIdOperation.class, ToscaSearchTypes.BY_ID);
		binder.bindSearchDefinition(ToscaSearchByFormattedIdDefinition.class, ToscaSearchTypes.BY_ID);
	}

}
