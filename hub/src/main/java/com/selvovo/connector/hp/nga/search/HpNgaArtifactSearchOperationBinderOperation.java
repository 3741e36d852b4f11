/*
 * Registers three NGA search types with the binder: collection, formatted id and common attribute.
 * Each type gets a definition class, which gives its input fields, and an operation class, which
 * runs the search. Both are bound under the same type constant from
 * HpNgaListArtifactSearchTypesOperation.
 */
package com.selvovo.connector.hp.nga.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class HpNgaArtifactSearchOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// The definition and its search must share the same constant so the binder can pair them.
		binder.bindSearchDefinition(HpNgaScopeSearchDefinition.class, HpNgaListArtifactSearchTypesOperation.COLLECTION);
		binder.bindSearch(HpNgaScopeSearchArtifactOperation.class, HpNgaListArtifactSearchTypesOperation.COLLECTION);

		binder.bindSearchDefinition(HpNgaFormattedIdSearchDefinition.class, HpNgaListArtifactSearchTypesOperation.FORMATTED_ID);
		binder.bindSearch(HpNgaFormattedIdSearchArtifactOperation.class, HpNgaListArtifactSearchTypesOperation.FORMATTED_ID);

		binder.bindSearchDefinition(HpNgaCommonAttributeSearchDefinition.class,
				HpNgaListArtifactSearchTypesOperation.COMMON_ATTRIBUTE);
		binder.bindSearch(HpNgaCommonAttributeSearchArtifactOperation.class,
				HpNgaListArtifactSearchTypesOperation.COMMON_ATTRIBUTE);
	}
}
