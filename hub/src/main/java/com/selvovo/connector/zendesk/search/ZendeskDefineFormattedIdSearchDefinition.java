/*
 * Declares the search definition form for lookup by formatted ID: a Zendesk type selector plus a
 * required formatted ID string.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

public class ZendeskDefineFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

    /**
     * The chosen type is copied onto the handle that ZendeskFormattedIdSearchArtifactOperation
     * builds.
     */
    public static final Field<ValueWithLabel> TYPE = ZendeskFields.type().create();
    /**
     * Mapped onto the standard formatted ID attribute. The search later parses it as a long, so
     * text that is not numeric finds nothing.
     */
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().create();

}
