/*
 * Declares the search definition form for view-based ticket queries: a type selector and a
 * required view choice.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

public class ZendeskDefineViewSearchDefinitionOperation extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> TYPE = ZendeskFields.type().create();
    /**
     * Required, so a view definition always carries a view.
     * ZendeskSearchTicketViewArtifactOperation uses its id as the path segment after /views/.
     */
    public static final Field<ValueWithLabel> VIEW = Fields.newValueWithLabelField()
            .identity("view").label("View").required().create();

}
