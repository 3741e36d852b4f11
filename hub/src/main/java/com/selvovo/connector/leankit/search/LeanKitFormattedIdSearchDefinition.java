/*
 * Defines the single required input for a formatted-ID search: a string mapped to the generic
 * formatted ID field, which the search operation later parses as a whole number.
 */
package com.selvovo.connector.leankit.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class LeanKitFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().create();

}
