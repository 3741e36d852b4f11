/*
 * Converts a Pivotal Tracker comment model into the framework's Comment value, or returns null
 * when the comment text is null or empty. A non-empty comment goes through a fresh builder. Its
 * ID, timestamps, creator and text are always applied, followed by story and epic IDs, and commit
 * details only when a commit identifier is present.
 */
package com.selvovo.connector.pivotal.tracker;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.pivotal.tracker.model.PivotalComment;
import com.selvovo.connector.pivotal.tracker.schema.PivotalCommentSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalCommentConverter implements ToEntityValueConverter<PivotalComment, Comment> {
    @Inject
    private Conversions conversions;

    @Inject
    private CommentBuilder commentBuilder;

    @Override
    public @Nullable
    Comment toEntityValue(Entity entity, Field<Comment> field, PivotalComment pivotalComment) {
        // Returning null rather than an empty Comment means text that is null or "" produces no
        // value at all. Whitespace-only text does not count as empty here and is converted.
        if (isEmptyComment(pivotalComment)) {
            return null;
        }
        return convert(pivotalComment);
    }

    private boolean isEmptyComment(PivotalComment pivotalComment) {
        return Strings.isNullOrEmpty(pivotalComment.getText());
    }

    private Comment convert(PivotalComment pivotalComment) {
        CommentBuilder builder = commentBuilder.newEmptyBuilder();
        ToEntityValueConversion forEntityConversions = conversions.forEntity(builder);

        forEntityConversions.convert(pivotalComment.getId()).applyTo(PivotalCommentSchema.ID);
        forEntityConversions.convert(pivotalComment.getCreatedAt()).applyTo(PivotalCommentSchema.CREATED_AT);
        // The update time goes to the shared PivotalFields.UPDATED_AT field rather than to a field
        // of the comment schema.
        forEntityConversions.convert(pivotalComment.getUpdatedAt()).applyTo(PivotalFields.UPDATED_AT);
        forEntityConversions.convert(pivotalComment.getPersonId()).applyTo(PivotalCommentSchema.CREATOR);
        forEntityConversions.convert(pivotalComment.getText()).as(String.class).applyTo(PivotalCommentSchema.TEXT);
        convertOptionalFields(pivotalComment, forEntityConversions);

        return builder.create();
    }

    private void convertOptionalFields(PivotalComment pivotalComment, ToEntityValueConversion forEntityConversions) {
        // Story and epic IDs are converted to String and applied unconditionally, unlike the
        // commit fields below.
        forEntityConversions.convert(pivotalComment.getStoryId()).as(String.class)
                .applyTo(PivotalCommentSchema.STORY_ID);
        forEntityConversions.convert(pivotalComment.getEpicId()).as(String.class).applyTo(PivotalCommentSchema.EPIC_ID);

        // Commit type is written only alongside a commit identifier. A comment with a type but no
        // identifier gets neither field.
        if (pivotalComment.getCommitIdentifier() != null) {
            forEntityConversions.convert(pivotalComment.getCommitIdentifier()).as(String.class)
                    .applyTo(PivotalCommentSchema.COMMIT_IDENTIFIER);
            forEntityConversions.convert(pivotalComment.getCommitType()).as(String.class)
                    .applyTo(PivotalCommentSchema.COMMIT_TYPE);
        }
    }
}
