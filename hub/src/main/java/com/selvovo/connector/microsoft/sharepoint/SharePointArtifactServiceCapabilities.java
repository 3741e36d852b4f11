/*
 * Reports that SharePoint search results can come back in modification order, for every schema
 * scope and search type alike, since both arguments are ignored.
 */
package com.selvovo.connector.microsoft.sharepoint;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

public class SharePointArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        return true;
    }
}
