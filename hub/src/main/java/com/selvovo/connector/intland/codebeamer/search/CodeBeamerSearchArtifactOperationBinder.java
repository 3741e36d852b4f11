/*
 * Registers the v1 search operations, binding each search type from
 * CodeBeamerListSearchTypesOperation to both its definition class and the operation that runs it.
 * The class carries a ConditionalOperation marker naming CodeBeamerDoesNotSupportV3. Unlike the v3
 * binder, it binds no query-language search.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListSearchTypesOperation;

/**
 * Binds the search operations used when the server does not support the v3 API.
 * 
 */
@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {
	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(CodeBeamerProjectSearchDefinition.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT);
		binder.bindSearch(CodeBeamerProjectSearchOperation.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT);

		// Formatted-ID lookups use the v1 item operation, while the project type above uses the v1
		// paged tracker search.
		binder.bindSearchDefinition(CodeBeamerFormattedIdSearchDefinition.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(CodeBeamerItemFormattedIdSearchOperation.class,
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
	}
}
