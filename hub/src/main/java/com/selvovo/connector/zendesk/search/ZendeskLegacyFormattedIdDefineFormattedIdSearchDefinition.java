/*
 * Declares a search definition form holding only a required formatted ID string, with no type
 * selector.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ZendeskLegacyFormattedIdDefineFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

    /**
     * Mapped onto the standard formatted ID attribute and required to be present.
     */
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().create();

}
