/*
 * Registers the collection search by binding both the definition class and the search operation
 * class to the same collection search type, so requests of that type resolve to both.
 */
package com.selvovo.internal.connector.tasktop.sql.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

/**
 * Implementation of {@link SearchArtifactOperationBinderOperation} for sql database collection schema searches
 */
public class SqlSearchOperationBinderOperation extends SearchArtifactOperationBinderOperation {
	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(SqlCollectionSearchDefinition.class,
				SqlListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
		binder.bindSearch(SqlCollectionSearchOperation.class, SqlListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
	}
}
