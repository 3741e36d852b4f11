/*
 * Defines the inputs for a team search: process, project, team, release and type. Release is not
 * marked required, and TargetprocessSearchByTeamOperation leaves it out of the filter for types
 * that have no release.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;

import java.util.List;

public class TargetprocessSearchByTeamDefinition extends DefineSearchDefinitionOperation {

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.of(TargetprocessSearchFields.SEARCH_PROCESS, TargetprocessSearchFields.SEARCH_PROJECT,
                TargetprocessSearchFields.SEARCH_TEAM, TargetprocessSearchFields.SEARCH_RELEASE,
                TargetprocessSearchFields.SEARCH_TYPE);
    }

}
