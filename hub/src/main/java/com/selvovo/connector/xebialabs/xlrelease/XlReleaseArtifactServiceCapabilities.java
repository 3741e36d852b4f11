package com.selvovo.connector.xebialabs.xlrelease;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

/**
 * Describes the operations supported by an artifact service and indicates the service's capabilities.
 * 
 * For more information, see the {@link DefineArtifactServiceCapabilitiesOperation} class-level documentation.
 * 
 * @see DefineArtifactServiceCapabilitiesOperation
 */
public class XlReleaseArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    /**
     * Returns false for every schema scope and search type, so callers cannot rely on search
     * results arriving ordered by modification time.
     */
    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        return false;
    }
	
}
