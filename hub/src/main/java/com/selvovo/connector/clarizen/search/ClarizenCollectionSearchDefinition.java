/*
 * Defines the search for listing all entities of one type, where the entity type field is the only
 * attribute.
 */
package com.selvovo.connector.clarizen.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchemaScope;

import java.util.List;

/**
 * The collection search definition.
 */
public class ClarizenCollectionSearchDefinition extends DefineSearchDefinitionOperation {
    /**
     * The searchType argument is not used, so every search type gets the same one-field list.
     */
    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.of(ClarizenArtifactSchemaScope.TYPE);
    }
}
