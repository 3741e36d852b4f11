/*
 * Registers the v3 search operations. The project and formatted-ID search types are each bound to
 * a definition and a v3 operation under the same key, and a query-language definition and search
 * are bound without a key. The definitions are shared with the v1 binder; only the operations
 * differ.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListSearchTypesOperation;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerFormattedIdSearchDefinition;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerProjectSearchDefinition;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerQueryLanguageSearchDefinition;

public class CodeBeamerV3SearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {
	@Override
	protected void bind(SearchArtifactOperationBinder binder) {

		binder.bindSearchDefinition(CodeBeamerProjectSearchDefinition.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(CodeBeamerV3ProjectSearchOperation.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT);

		binder.bindSearchDefinition(CodeBeamerFormattedIdSearchDefinition.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(CodeBeamerV3ItemFormattedIdSearchOperation.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		
		// Unlike the v1 binder, this one also offers query-language search, with EQUALS and
		// CONTAINS conditions joined by AND or OR.
		binder.bindQueryLanguageSearchDefinition(CodeBeamerQueryLanguageSearchDefinition.class);
		binder.bindArtifactQueryLanguageSearch(CodeBeamerV3ItemQueryLanguageSearchOperation.class);

	}
}
