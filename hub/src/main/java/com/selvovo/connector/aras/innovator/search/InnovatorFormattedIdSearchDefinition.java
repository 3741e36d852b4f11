/*
 * Declares the inputs of the formatted-ID search. These are the ItemType and a required string
 * mapped to the standard formatted ID, which the search operation reads back to build its handle.
 */
package com.selvovo.connector.aras.innovator.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchemaScope;

public class InnovatorFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> TYPE = InnovatorArtifactSchemaScope.typeFieldBuilder().create();
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required()
            .create();

}
