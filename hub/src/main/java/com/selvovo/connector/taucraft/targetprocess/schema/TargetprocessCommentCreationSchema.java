/*
 * Extends the inherited comment creation fields with the Targetprocess description, owner and
 * parent-comment fields.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.Comment;

import java.util.List;

public class TargetprocessCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> commentField) {
        List<Field<?>> fields = super.defineSchema(context, commentField);
        // Appends after the inherited fields, so those keep their order; the list from
        // super.defineSchema must be mutable, otherwise addAll throws
        // UnsupportedOperationException. These shared constants are writable, unlike the copies in
        // the read schema.
        fields.addAll(new ImmutableList.Builder<Field<?>>().add(TargetprocessCommentFields.DESCRIPTION,
                        TargetprocessCommentFields.OWNER,
                        TargetprocessCommentFields.IN_REPLY_TO).build());
        return fields;
    }

}
