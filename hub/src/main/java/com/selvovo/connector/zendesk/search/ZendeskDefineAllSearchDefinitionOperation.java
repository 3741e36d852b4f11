/*
 * Declares the search definition form for the all search type, which holds one field: the Zendesk
 * type selector.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

public class ZendeskDefineAllSearchDefinitionOperation extends DefineSearchDefinitionOperation {

    /**
     * Created from the shared ZendeskFields.type() builder.
     */
    public static final Field<ValueWithLabel> TYPE = ZendeskFields.type().create();

}
