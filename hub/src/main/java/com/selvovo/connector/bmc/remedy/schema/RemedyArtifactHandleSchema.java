/*
 * Identifies an artifact handle by two fields only, ID and TYPE, both of which are required and
 * read-only.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

public class RemedyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    @Override
    protected List<Field<?>> defineSchema() {
        // The order is ID then TYPE, and the immutable list keeps that order fixed.
        return ImmutableList.of(RemedyArtifactFields.ID, 
        		RemedyArtifactFields.TYPE);
    }
}
