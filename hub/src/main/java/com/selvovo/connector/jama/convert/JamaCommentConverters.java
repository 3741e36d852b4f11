/*
 * Converts comments in both directions between entity comments and the REST model. Outgoing,
 * ToRestModelConverter reads the comment's content and reply-to parent as strings and stamps the
 * owning entity's ID as the document id. Incoming, ToCommentConverter fills a fresh builder from
 * the response with the id, the text with any reply auto-tag stripped, the creator, the parent id
 * as a Long, and the entry date. The two static helpers do the outgoing field reads.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.jama.model.JamaCommentRequest;
import com.selvovo.connector.jama.model.JamaCommentResponse;
import com.selvovo.connector.jama.model.rest.JamaRestCommentRequest;
import com.selvovo.connector.jama.schema.JamaCommentSchema;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class JamaCommentConverters {

    public static class ToRestModelConverter implements ToModelValueConverter<Comment, JamaRestCommentRequest> {

        @Inject
        Conversions conversions;

        @Override
        public @Nullable JamaRestCommentRequest toModelValue(Entity from, Field<Comment> property,
                Comment modelSubValue) {
            // Two conversions are used: one over the comment for its own fields, and one over the
            // owning entity from, whose ID becomes the document id; for example, a comment on the
            // item with ID 42 yields documentId 42.
            ToModelValueConversion conversion = conversions.forEntity(modelSubValue);
            Long id = conversions.forEntity(from).convertValueOf(JamaFields.ID).to(Long.class);
            JamaRestCommentRequest jamaComment = new JamaRestCommentRequest();
            setCommentText(jamaComment, conversion);
            setReplyTo(jamaComment, conversion);
            jamaComment.setDocumentId(id);
            return jamaComment;
        }
    }

    public static class ToCommentConverter implements ToEntityValueConverter<JamaCommentResponse, Comment> {

        /**
         * Matches a reply prefix: an outer span marked as an auto-tag containing "Re: " and an
         * inner span that references an item by numeric id. Group 2 holds that id, but only the
         * whole match is used, and only to delete it.
         */
        private static final Pattern PATTERN_AUTO_TAG = Pattern
                .compile("(<span data-j-autotag=\"1\">Re: <span data-j-object=\"ContourItem:)(\\d+)(\"></span></span>)");

        @Inject
        CommentBuilder commentBuilder;

        @Inject
        Conversions conversions;

        @Override
        public @NonNull Comment toEntityValue(Entity from, Field<Comment> property, JamaCommentResponse subjectValue) {
            // Each call starts from an empty builder, so no field values carry over from one
            // comment into the next.
            return convertToComment(subjectValue, commentBuilder.newEmptyBuilder());
        }

        private Comment convertToComment(JamaCommentResponse jamaComment, CommentBuilder newCommentBuilder) {

            String personId = jamaComment.getCommentUserId();
            // The parent id is turned into a Long; a null parent stays null, so a top-level
            // comment gets no reply-to value.
            Long parentId = jamaComment.getParentId() == null ? null : Long.valueOf(jamaComment.getParentId());
            String commentText = filterAutotagFromCommentString(jamaComment.getCommentText());

            ToEntityValueConversion conversion = conversions.forEntity(newCommentBuilder);
            conversion.convert(jamaComment.getId()).applyTo(JamaCommentSchema.ID);
            conversion.convert(commentText).applyTo(JamaCommentSchema.CONTENT);
            conversion.convert(personId).applyTo(JamaCommentSchema.CREATOR);
            // The Long type is given explicitly because a null parentId carries no runtime type
            // for the conversion to go by.
            conversion.convert(parentId).as(Long.class).applyTo(JamaCommentSchema.IN_REPLY_TO);
            conversion.convert(jamaComment.getEntryDate()).applyTo(JamaCommentSchema.CREATED);

            return newCommentBuilder.create();
        }

        /**
         * This will filter out the auto-tag included with replied to comments. For a null comment, an empty string is
         * returned.
         */
        private String filterAutotagFromCommentString(@Nullable String comment) {
            // For example, text made of the reply span for item 42 followed by "Thanks" becomes
            // "Thanks"; replaceAll removes every such span, not just the first.
            if (comment != null) {
                Matcher matcher = PATTERN_AUTO_TAG.matcher(comment);
                return matcher.replaceAll("");
            } else {
                return "";
            }
        }
    }

    /**
     * Accepts the request supertype and reads the content through the common CONTENT field as a
     * String.
     */
    private static void setCommentText(JamaCommentRequest jamaComment, ToModelValueConversion conversion) {
        jamaComment.setCommentText(conversion.convertValueOf(CommentFields.CONTENT).to(String.class));
    }

    /**
     * The reply-to value is sent as a string, the reverse of the Long parse applied to incoming
     * comments.
     */
    private static void setReplyTo(JamaCommentRequest jamaComment, ToModelValueConversion conversion) {
        jamaComment
                .setParentId(conversion.convertValueOf(JamaCommentSchema.IN_REPLY_TO).to(String.class));
    }

    private JamaCommentConverters() {
        // utility class
    }
}
