/*
 * Defines the inputs for a project search: project, type and process. Project and type both name
 * process as their dependency in TargetprocessSearchFields, and process is listed with them.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class TargetprocessSearchByProjectDefinition extends DefineSearchDefinitionOperation {

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.of(TargetprocessSearchFields.SEARCH_PROJECT, TargetprocessSearchFields.SEARCH_TYPE,
                TargetprocessSearchFields.SEARCH_PROCESS);
    }

}
