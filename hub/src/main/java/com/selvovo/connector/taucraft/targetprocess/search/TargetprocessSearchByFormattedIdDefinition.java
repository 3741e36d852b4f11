/*
 * Defines the inputs for a formatted ID search: a type field with no process dependency, followed
 * by the required formatted ID.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class TargetprocessSearchByFormattedIdDefinition extends DefineSearchDefinitionOperation {

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.of(TargetprocessSearchFields.SEARCH_TYPE_WITHOUT_DEPENDENCY,
                TargetprocessSearchFields.SEARCH_FORMATTED_ID);
    }

}
