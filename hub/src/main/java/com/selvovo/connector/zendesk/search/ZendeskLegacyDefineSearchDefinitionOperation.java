/*
 * Supplies search definition fields, with one special case: the all search type gets an empty
 * field list, while every other type gets whatever the base class defines. It also declares a
 * required view selection field.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collections;
import java.util.List;

public class ZendeskLegacyDefineSearchDefinitionOperation extends DefineSearchDefinitionOperation {

    /**
     * Required value-with-label field with identity "view".
     */
    public static final Field<ValueWithLabel> VIEW = Fields.newValueWithLabelField()
            .identity("view").label("View").required().create();

    @Override
    @Blocking
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        // Matched with equals against the shared constant from
        // ZendeskListArtifactSearchTypesOperation.
        if (searchType.equals(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_ALL)) {
            // No fields for 'all'.
            return Collections.emptyList();
        }
        // Formatted ID, view and any other type fall through to the base class.
        return super.defineSearchDefinition(searchType);
    }
}
