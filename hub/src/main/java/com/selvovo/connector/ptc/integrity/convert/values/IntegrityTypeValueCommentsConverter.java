/*
 * Turns the single string of an Integrity field into a list of entity comments.
 * IntegrityCommentParser splits the raw text into parsed comments, and each one is copied into a
 * new comment made from the injected CommentBuilder. The author and content of each parsed comment
 * pass through the injected Conversions, so the registered converters decide the creator and
 * content values. A missing string yields null rather than an empty list.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.ptc.integrity.comments.IntegrityComment;
import com.selvovo.connector.ptc.integrity.comments.IntegrityCommentParser;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueCommentsConverter
        implements
            ToEntityValueConverter<IntegrityTypeValue, List<Comment>> {

    @Inject
    private CommentBuilder commentBuilder;

    @Inject
    private Conversions conversions;

    @Override
    public @Nullable List<Comment> toEntityValue(Entity entity, Field<List<Comment>> field, IntegrityTypeValue value) {
        String comments = value.getStringValue();

        return createComments(comments);
    }

    /**
     * Returns null, not an empty list, when there is no string. Otherwise the list holds one
     * comment per parsed item, in the parser's order.
     */
    private @Nullable List<Comment> createComments(@Nullable String commentsString) {
        if (commentsString == null) {
            return null;
        }

        // A new parser is made on each call, so no parser state is shared between values.
        List<IntegrityComment> integrityComments = new IntegrityCommentParser().parse(commentsString);

        List<Comment> comments = integrityComments.stream() //
                .map(this::convertIntegrityComment) //
                .collect(Collectors.toList());

        return comments;
    }

    private Comment convertIntegrityComment(IntegrityComment integrityComment) {
        Comment comment;
        // Each parsed comment gets its own builder from newEmptyBuilder. The conversion below is
        // bound to that builder, so both applyTo calls fill it before create() reads it.
        CommentBuilder emptyBuilder = commentBuilder.newEmptyBuilder();
        ToEntityValueConversion conversion = conversions.forEntity(emptyBuilder);

        conversion.convert(integrityComment.getUser()).applyTo(CommentFields.CREATOR);
        conversion.convert(integrityComment.getContent()).applyTo(CommentFields.CONTENT);
        comment = emptyBuilder.create();

        return comment;
    }
}
