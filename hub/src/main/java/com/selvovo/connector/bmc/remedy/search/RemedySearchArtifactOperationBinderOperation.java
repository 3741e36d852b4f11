/*
 * Registers the Remedy SOAP search implementations, active only when the RemedyUseSoapApi
 * condition holds. Each of the three search types is bound to a matching definition and operation,
 * and the query-language search gets its own definition and operation.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedySearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Each definition and operation pair shares one SearchType constant. A new search type
		// needs both bindings and an entry in RemedyListArtifactSearchTypesOperation.
		binder.bindSearchDefinition(RemedyArtifactTypeSearchDefinition.class,
				RemedyListArtifactSearchTypesOperation.ARTIFACT_TYPE);
		binder.bindSearch(RemedyArtifactTypeSearchOperation.class, RemedyListArtifactSearchTypesOperation.ARTIFACT_TYPE);

		binder.bindSearchDefinition(RemedyRecentSearchDefinition.class, RemedyListArtifactSearchTypesOperation.RECENT);
		binder.bindSearch(RemedyRecentSearchOperation.class, RemedyListArtifactSearchTypesOperation.RECENT);

		binder.bindSearchDefinition(RemedyNaturalLanguageSearchDefinition.class,
				RemedyListArtifactSearchTypesOperation.CUSTOM_QUERY_LANGUAGE);
		binder.bindSearch(RemedyNaturalLanguageSearchOperation.class,
				RemedyListArtifactSearchTypesOperation.CUSTOM_QUERY_LANGUAGE);

		// The query-language search is bound without a SearchType, unlike the three pairs above.
		binder.bindQueryLanguageSearchDefinition(RemedySoapQueryLanguageSearchDefinition.class);
		binder.bindArtifactQueryLanguageSearch(RemedySoapQueryLanguageSearchOperation.class);
	}

}
