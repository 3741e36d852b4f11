package com.selvovo.connector.xebialabs.xlrelease.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines Artifact Schema Scope for XL Release.
 * 
 * Values for this field scope other fields in the Artifact Schema.
 */
public class XlReleaseArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    /**
     * Unlike the read-only TYPE in the artifact schemas, this one is editable because choosing it
     * sets the scope for the other fields.
     */
    public static final Field<ValueWithLabel> TYPE = XlReleaseFields.newTypeFieldBuilder().create();
}
