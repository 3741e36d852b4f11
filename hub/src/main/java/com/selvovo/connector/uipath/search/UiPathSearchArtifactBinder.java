/*
 * Wires search types to definitions and operations. Project search gets the project definition and
 * two operations, the general one and the test-case-log one. Search by key gets the key definition
 * and its single operation.
 */
package com.selvovo.connector.uipath.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class UiPathSearchArtifactBinder extends SearchArtifactOperationBinderOperation {

	@SuppressWarnings("deprecation")
	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(UiPathProjectSearchDefinition.class,
				UiPathListSearchTypesOperation.SEARCH_PROJECT);

		binder.bindSearch(UiPathProjectSearchOperation.class, UiPathListSearchTypesOperation.SEARCH_PROJECT);

		binder.bindSearch(UiPathTestCaseLogProjectSearchOperation.class, UiPathListSearchTypesOperation.SEARCH_PROJECT);

		binder.bindSearchDefinition(UiPathFormattedIdSearchDefinition.class,
				UiPathListSearchTypesOperation.SEARCH_FORMATTED_ID);

		binder.bindSearch(UiPathFormattedIdSearchOperation.class, UiPathListSearchTypesOperation.SEARCH_FORMATTED_ID);

	}
}
