/*
 * Defines the fields that make up an artifact handle: project, type, handle ID and parent story
 * ID, in that list order, returned as an immutable list from a method marked blocking.
 */
package com.selvovo.connector.pivotal.tracker;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

import java.util.List;

public class PivotalArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
    @Override
    @Blocking
    protected List<Field<?>> defineSchema() {
        return ImmutableList.<Field<?>> of(PivotalFields.PROJECT, PivotalFields.TYPE, PivotalFields.HANDLE_ID,
                PivotalFields.PARENT_STORY_ID);
    }

}
