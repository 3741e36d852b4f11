/*
 * Adds a required, read-only ID field that rejects spaces, built from the shared field builders.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

/**
 * Defines Artifact Handle Schema for XL Release.
 */
public class XlReleaseArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    public static final Field<String> ID = XlReleaseFields.newIdField().create();
}
