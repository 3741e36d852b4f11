/*
 * Registers which definition class and which search class serve each search type. The project
 * search type gets the project definition and the paged project search. The formatted-ID type gets
 * the formatted-ID definition and the single lookup. Each pair is keyed on the same SearchType
 * constant from the list operation.
 */
package com.selvovo.connector.smartbear.qacomplete.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class QaCompleteSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(QaCompleteDefineProjectSearchOperation.class,
				QaCompleteListSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(QaCompleteProjectSearchArtifactOperation.class,
				QaCompleteListSearchTypesOperation.SEARCH_TYPE_PROJECT);

		binder.bindSearchDefinition(QaCompleteDefineFormattedIdSearchOperation.class,
				QaCompleteListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(QaCompleteFormattedIdSearchArtifactOperation.class,
				QaCompleteListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
	}

}
