/*
 * Turns one comment into the field map posted to Targetprocess to create it. The map links the
 * comment to its artifact under the General key. It also adds each writeable, non-empty comment
 * field keyed by its identity, converting person fields to Targetprocess entities and all others
 * to strings.
 */
package com.selvovo.connector.taucraft.targetprocess.crud.comments;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import java.util.HashMap;
import java.util.Map;

public class TargetprocessCommentSerializer {

    private final Comment comment;
    private final ArtifactHandle handle;
    private final Conversions conversions;

 
    public TargetprocessCommentSerializer(ArtifactHandle handle, Comment comment, Conversions conversions) {
        this.comment = comment;
        this.handle = handle;
        this.conversions = conversions;
    }

    /**
     * Builds a new HashMap on each call, so callers get a fresh map whose key order is not kept.
     */
    public Map<String, Object> build() {

        Map<String, Object> fieldMap = new HashMap<String, Object>();

        // General holds an entity carrying the artifact's id, which attaches the comment to that
        // artifact.
        fieldMap.put("General", new TargetprocessEntity().setId(handle.getAttributeChecked(TargetprocessFields.ID)));

        ToModelValueConversion conversion = conversions.forEntity(comment);
        for (Field<?> field : FieldIterable.from(comment).filter(FieldPredicates.writeable()).toList()) {
            // Empty attributes are left out of the map entirely instead of being sent as blank
            // values.
            if (comment.isAttributeEmpty(field)) {
                continue;
            } else {
                fieldMap.put(field.getIdentity(), toCommentEntity(field, conversion));
            }
        }
        return fieldMap;
    }

    private Object toCommentEntity(Field<?> field, ToModelValueConversion conversion) {
        ToModelValue toModelValue = conversion.convertValueOf(field);
        // Person handles become a TargetprocessEntity and every other type a String. A null result
        // from either conversion makes checkNotNull throw NullPointerException.
        return Preconditions.checkNotNull(field.getType() == PersonHandle.class ? toModelValue
                .to(TargetprocessEntity.class) : toModelValue.to(String.class));
    }




 

 
}
