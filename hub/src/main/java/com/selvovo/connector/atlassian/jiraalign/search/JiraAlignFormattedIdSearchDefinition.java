/*
 * Search definition for looking up a single artifact by type and formatted ID.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchemaScope;

public class JiraAlignFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> TYPE = JiraAlignArtifactSchemaScope.TYPE;
    /**
     * Required and mapped to the standard FORMATTED_ID field, which
     * JiraAlignFormattedIdSearchOperation reads with getAttributeChecked.
     */
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().create();
}
