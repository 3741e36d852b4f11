/*
 * Declares the inputs of the recently-modified search: project and type from the project search,
 * then a required since value.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class PivotalDefineRecentlyModifiedSearchOperation extends DefineSearchDefinitionOperation {

    /**
     * Modified since
     */
    public static final Field<ValueWithLabel> SINCE = Fields.newValueWithLabelField().identity("$since")
            .label("Modified since").required().create();

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return Lists.<Field<?>> newArrayList(PivotalDefineProjectSearchOperation.PROJECT,
                PivotalDefineProjectSearchOperation.TYPE, SINCE);
    }

}
