/*
 * Asks for a database, a project, a class and a required modified-since choice for the recently
 * modified search.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.List;

public class SdrmRecentSearchDefinition extends DefineSearchDefinitionOperation {

    /**
     * The chosen option is passed to getSinceDate, so its value must equal one of the since
     * options there or the search throws.
     */
    public static final Field<ValueWithLabel> SINCE = Fields.newValueWithLabelField().identity("since")
            .label("Modified since").required().create();

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return ImmutableList.of(SdrmFields.SCOPE_DATABASE, SdrmFields.SCOPE_PROJECT, SdrmFields.SCOPE_CLASS, SINCE);
    }

}
