/*
 * Asks for a database, a project, a class and the formatted ID to find, in that order.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.List;

public class SdrmFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.of(SdrmFields.SCOPE_DATABASE, SdrmFields.SCOPE_PROJECT, SdrmFields.SCOPE_CLASS,
                SdrmFields.SEARCH_FORMATTED_ID);
    }

}
