/*
 * Ties the By Project search type to its runner and its definition, so selecting that type reads
 * PROJECT and TYPE and executes the project search.
 */
package com.selvovo.connector.irise.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class IRiseSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// The same search type key is used in both bindings so the definition and the operation
		// stay paired.
		binder.bindSearch(IRiseSearchByProjectOperation.class, IRiseSearchTypes.BY_PROJECT);
		binder.bindSearchDefinition(IRiseSearchByProjectDefinition.class, IRiseSearchTypes.BY_PROJECT);
	}
}
