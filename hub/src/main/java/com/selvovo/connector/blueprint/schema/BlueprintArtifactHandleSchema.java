/*
 * Declares the fields that identify a Blueprint artifact handle: the project together with the ID,
 * in that order, as an immutable list.
 */
package com.selvovo.connector.blueprint.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

public class BlueprintArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    @Override
    protected List<Field<?>> defineSchema() {
        return ImmutableList.of(BlueprintFields.PROJECT, BlueprintFields.ID);
    }

}
