package com.selvovo.connector.aha.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class AhaSearchOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Both bindings use the same search type, which is what pairs the definition with the
		// operation.
		binder.bindSearchDefinition(AhaProductSearchDefinition.class, AhaListSearchTypesOperation.PRODUCT);
		binder.bindSearch(AhaProductSearchOperation.class, AhaListSearchTypesOperation.PRODUCT);
	}
}
