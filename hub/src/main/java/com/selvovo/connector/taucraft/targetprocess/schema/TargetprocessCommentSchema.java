/*
 * Describes comments as read from Targetprocess: id, creation date, owner, text and parent
 * comment.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.types.Comment;

import java.util.List;

public class TargetprocessCommentSchema extends DefineArtifactCommentSchemaOperation {

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> commentField) {
        // Owner, description and parent are rebuilt here with readOnly added, rather than reusing
        // the writable constants the creation schema appends; the returned list is immutable, and
        // the inherited fields and commentField are not used.
        return ImmutableList.of(
                TargetprocessCommentFields.ID,
                TargetprocessCommentFields.CREATED_DATE,
                TargetprocessCommentFieldBuilders.newOwner().readOnly().create(),
                TargetprocessCommentFieldBuilders.newDescription().readOnly().create(),
                TargetprocessCommentFieldBuilders.newInReplyTo().readOnly().create()
                );
    }
}
