/*
 * Converts between PPM Pro entity notes and artifact comments in both directions. toModelValue
 * builds a note from a comment and attaches it either to the artifact itself or, for a reply, to
 * its parent note; it takes the note title from the comment's plain text. toEntityValue fills the
 * injected comment builder from a note. It folds the title into the content unless the content
 * already begins with it, and sets in-reply-to only when the note's parent is not the artifact.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityNote;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProCommentSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.jsoup.Jsoup;

public class PpmProCommentConverter implements ToEntityValueConverter<PpmProEntityNote, Comment>,
        ToModelValueConverter<Comment, PpmProEntityNote> {

    @Inject
    private Conversions conversions;

    @Inject
    private CommentBuilder commentBuilder;

    /**
     * Parent type id given to a reply in toModelValue, marking its parent as another note rather
     * than the artifact.
     */
    public static final String NOTE_COMMENT_TYPE_ID = "65";

    public static final int NOTE_TITLE_MAX_LENGTH = 200;

    @Nullable
    public PpmProEntityNote toModelValue(com.selvovo.artifacts.Entity entity, Field<Comment> field, Comment value) {
        String content =
                conversions.forEntity(value).convertValueOf(CommentFields.CONTENT).to(String.class);
        String parentId = conversions.forEntity(value).convertValueOf(CommentFields.IN_REPLY_TO)
                .to(String.class);
        String parentTypeId;
        // A missing or empty in-reply-to means a top-level comment, so the parent is the artifact,
        // given by its type id and formatted id.
        if (Strings.isNullOrEmpty(parentId)) {
            parentTypeId = entity.getAttributeChecked(PpmProArtifactSchema.TYPE).getId();
            parentId = entity.getAttribute(PpmProArtifactSchema.FORMATTED_ID);
        } else {
            // a reply is attached to its parent note
            parentTypeId = NOTE_COMMENT_TYPE_ID;
        }
        return new PpmProEntityNote(content, parentId, parentTypeId, getCommentTitle(Strings.nullToEmpty(content)));
    }

    /**
     * Title is the plain text of the content, truncated to NOTE_TITLE_MAX_LENGTH.
     */
    @VisibleForTesting
    String getCommentTitle(String content) {
        String title = getUnformattedContent(content);
        // Counts chars of the plain text; text of 250 characters yields a title of its first 200.
        if (title.length() > NOTE_TITLE_MAX_LENGTH) {
            title = title.substring(0, NOTE_TITLE_MAX_LENGTH);
        }
        return title;
    }

    @Nullable
    public Comment toEntityValue(Entity entity, Field<Comment> field, PpmProEntityNote entityNote) {
        ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);
        conversion.convert(entityNote.getNoteId()).applyTo(PpmProCommentSchema.ID);

        String title = Strings.nullToEmpty(entityNote.getTitle());
        String content = Strings.nullToEmpty(entityNote.getContent());
        // 1. convert entity note content to comment content
        conversion.convert(getCommentContent(title, content)).applyTo(PpmProCommentSchema.CONTENT);
        // 2. convert title back to comment title
        conversion.convert(title).applyTo(PpmProCommentSchema.TITLE);

        // notes may be attached either to the object or to another note
        String parentId = entityNote.getParentId();
        // A top-level note from toModelValue has the artifact's formatted id as parent, so this
        // check keeps it from reading back as a reply.
        if (!Strings.isNullOrEmpty(parentId)
                && !parentId.equals(entity.getAttribute(PpmProArtifactSchema.FORMATTED_ID))) {
            conversion.convert(entityNote.getParentId()).applyTo(PpmProCommentSchema.IN_REPLY_TO);
        }
        conversion.convert(entityNote.getAuthor()).applyTo(PpmProCommentSchema.AUTHOR);
        conversion.convert(entityNote.getCreateDate()).applyTo(PpmProCommentSchema.CREATED);
        return commentBuilder.create();
    }

    private String getCommentContent(String title, String content) {
        if (content.isEmpty()) {
            return title;
        }
        // A title from getCommentTitle is a prefix of this same plain text, so content of notes
        // written by this converter stays unchanged; title "Fix" with content "<p>Done</p>" gives
        // "Fix <br> <p>Done</p>".
        if (title.isEmpty() || getUnformattedContent(content).startsWith(title)) {
            return content;
        }
        StringBuilder sb = new StringBuilder(title);
        sb.append(" <br> ");
        sb.append(content);
        return sb.toString();
    }

    private String getUnformattedContent(String content) {
        // Jsoup strips tags and collapses whitespace, so "<p>a  <b>b</b></p>" becomes "a b".
        return Jsoup.parse(content).body().text();
    }
}
