/*
 * Search definition for collection searches; its only input is the artifact type.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchemaScope;

public class JiraAlignCollectionSearchDefinition extends DefineSearchDefinitionOperation {

    /**
     * Uses the same TYPE field as the schema scope, so the selected type is the one used to look
     * up the artifact schema.
     */
    public static final Field<ValueWithLabel> TYPE = JiraAlignArtifactSchemaScope.TYPE;

}
