/*
 * Ties the project search type to its search definition operation and to three search operations.
 * All three are bound to the same search type; the module and standard searches are each guarded
 * by their own condition predicate.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class QaSymphonySearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {
	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(QaSymphonyDefineProjectSearchDefinitionOperation.class, QaSymphonyListArtifactSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(QaSymphonyTestLogSearchOperation.class, QaSymphonyListArtifactSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(QaSymphonyModuleSearchOperation.class, QaSymphonyListArtifactSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(QaSymphonyStandardArtifactSearchOperation.class, QaSymphonyListArtifactSearchTypesOperation.SEARCH_TYPE_PROJECT);

	}
}
