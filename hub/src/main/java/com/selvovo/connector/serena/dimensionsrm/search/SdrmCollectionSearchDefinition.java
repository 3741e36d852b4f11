/*
 * Asks for a database, a project and a collection, in that order, when listing a collection's
 * members.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.List;

public class SdrmCollectionSearchDefinition extends DefineSearchDefinitionOperation {

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.of(SdrmFields.SCOPE_DATABASE, SdrmFields.SCOPE_PROJECT, SdrmFields.SCOPE_COLLECTION);
    }

}
