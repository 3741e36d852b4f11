/*
 * Declares the handle schema for Integrity artifacts, which has just one field: the required,
 * read-only numeric item ID shared through IntegrityFields.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

public class IntegrityArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    @Override
    protected List<Field<?>> defineSchema() {
        return ImmutableList.<Field<?>> of(
        // Minimal amount of data required to identify an IntegrityArtifact.
                IntegrityFields.ID);
    }

}
