/*
 * Turns a comment's creation date into a string, using the current time when the comment has no
 * CREATED value; otherwise the conversion from the entity conversion does the formatting.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.hp.ppm.HpPpmDateConverter;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base class shared by the note converters for creation-date handling.
 */
class HpPpmCommentToRequestNoteConverter {
    @Nullable
    protected String getCreationDate(Comment fieldValue, ToModelValueConversion forEntity) {
        Date creationDate = fieldValue.getAttribute(CommentFields.CREATED);
        if (Objects.isNull(creationDate)) {
            // A missing date becomes the current time in HpPpmDateConverter's default format.
            return HpPpmDateConverter.convertDateToString(Date.from(Instant.now()));
        } else {
            // An existing date is converted through forEntity for CREATED, not formatted here.
            return forEntity.convertValueOf(CommentFields.CREATED).to(String.class);
        }
    }
}
