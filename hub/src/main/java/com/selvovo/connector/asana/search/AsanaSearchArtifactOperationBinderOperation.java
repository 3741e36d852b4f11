/*
 * For each search type, registers the operation that runs it and the definition that describes its
 * input. Both registrations of a pair use the same SearchType constant, so changing only one would
 * leave a type without an operation or without a definition.
 */
package com.selvovo.connector.asana.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class AsanaSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearch(AsanaTaskSearchByWorkspaceOperation.class,
				AsanaListArtifactSearchTypesOperation.BY_WORKSPACE_AND_TYPE);
		binder.bindSearchDefinition(AsanaSearchByWorkspaceAndTypeDefinition.class,
				AsanaListArtifactSearchTypesOperation.BY_WORKSPACE_AND_TYPE);
		binder.bindSearch(AsanaSearchByFormattedIdOperation.class,
				AsanaListArtifactSearchTypesOperation.BY_FORMATTED_ID);
		binder.bindSearchDefinition(AsanaSearchByFormattedIdDefinition.class,
				AsanaListArtifactSearchTypesOperation.BY_FORMATTED_ID);
	}

}
