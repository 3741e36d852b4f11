/*
 * Registers the REST implementations of the Remedy searches, only when the RemedyUseRestApi
 * condition holds. For artifact-type, recent and custom query-language searches, a search
 * definition class and a search operation class are bound to the same
 * RemedyListArtifactSearchTypesOperation key. The free query-language definition and operation are
 * registered through their own binder methods, which take no key.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.search.RemedyArtifactTypeSearchDefinition;
import com.selvovo.connector.bmc.remedy.search.RemedyListArtifactSearchTypesOperation;
import com.selvovo.connector.bmc.remedy.search.RemedyNaturalLanguageSearchDefinition;
import com.selvovo.connector.bmc.remedy.search.RemedyRecentSearchDefinition;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestSearchArtifactBinderOperation extends SearchArtifactOperationBinderOperation {

	protected void bind(SearchArtifactOperationBinder binder) {
		// Each definition is paired with the search that follows it through a shared key, so
		// changing one key without the other splits the pair.
		binder.bindSearchDefinition(RemedyArtifactTypeSearchDefinition.class,
				RemedyListArtifactSearchTypesOperation.ARTIFACT_TYPE);
		binder.bindSearch(RemedyRestArtifactTypeSearchOperation.class,
				RemedyListArtifactSearchTypesOperation.ARTIFACT_TYPE);

		binder.bindSearchDefinition(RemedyRecentSearchDefinition.class, RemedyListArtifactSearchTypesOperation.RECENT);
		binder.bindSearch(RemedyRestRecentSearchOperation.class, RemedyListArtifactSearchTypesOperation.RECENT);

		// The natural-language definition and operation are filed under CUSTOM_QUERY_LANGUAGE, not
		// under a key of their own.
		binder.bindSearchDefinition(RemedyNaturalLanguageSearchDefinition.class,
				RemedyListArtifactSearchTypesOperation.CUSTOM_QUERY_LANGUAGE);
		binder.bindSearch(RemedyRestNaturalLanguageSearchOperation.class,
				RemedyListArtifactSearchTypesOperation.CUSTOM_QUERY_LANGUAGE);

		binder.bindQueryLanguageSearchDefinition(RemedyRestQueryLanguageSearchDefinition.class);
		binder.bindArtifactQueryLanguageSearch(RemedyRestQueryLanguageSearchOperation.class);
	}

}
