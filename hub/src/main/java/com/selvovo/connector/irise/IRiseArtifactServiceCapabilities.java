/*
 * Reports the iRise artifact service's capabilities per schema scope. Stale artifact detection is
 * never offered. Results come back in modification order only for BY_PROJECT searches whose scope
 * type is not the chapter option.
 */
package com.selvovo.connector.irise;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;
import com.selvovo.connector.irise.search.IRiseSearchTypes;

public class IRiseArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope artifactSchemaScope,
			SearchType searchType) {
		boolean returnValue = false;
		if (searchType.equals(IRiseSearchTypes.BY_PROJECT)) {
			ValueWithLabel artifactType = artifactSchemaScope.getAttribute(ArtifactFields.TYPE);
			// A scope with no type attribute also passes, since CHAPTER.equals(null) is false. A
			// BY_PROJECT search scoped to chapters therefore yields false, and any other search
			// type yields false without reading the scope.
			if (!IRiseListTypeOptionsOperation.CHAPTER.equals(artifactType)) {
				returnValue = true;
			}
		}
		return returnValue;
	}

}
