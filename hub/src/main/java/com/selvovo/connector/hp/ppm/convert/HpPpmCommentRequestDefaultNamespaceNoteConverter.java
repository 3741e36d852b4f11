/*
 * Converts comments in both directions between the platform Comment type and the REST request
 * note. Going out, the comment's content, its creation date formatted by the inherited
 * getCreationDate, and the author's display name fill a new note. Coming in, the note's content,
 * with a trailing origin marker removed, and its creation date are applied to the injected
 * builder, which then creates the comment.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequestDefaultNamespaceNote;
import com.selvovo.connector.hp.ppm.schema.HpPpmCommentSchema;

import javax.inject.Inject;

class HpPpmCommentRequestDefaultNamespaceNoteConverter extends HpPpmCommentToRequestNoteConverter implements
        ToModelValueConverter<Comment, HpPpmRequestDefaultNamespaceNote>,
        ToEntityValueConverter<HpPpmRequestDefaultNamespaceNote, Comment> {

    private final HpPpmCommentPersonRetriever commentsPersonRetriever = new HpPpmCommentPersonRetriever();
    /**
     * Because . does not match line breaks without DOTALL, the marker is only found when it sits
     * on the content's last line, ending in a period and closing parenthesis.
     */
    private static final String REMOVE_PREFIX_REGEX = "\\(Originally added by .*\\.\\)$";

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Inject
    private CommentBuilder commentBuilder;

    @Override
    public HpPpmRequestDefaultNamespaceNote toModelValue(Entity scope, Field<Comment> field, Comment fieldValue) {
        ToModelValueConversion forEntity = conversions.forEntity(fieldValue);
        String comments = forEntity.convertValueOf(CommentFields.CONTENT).to(String.class);
        String creationDate = getCreationDate(fieldValue, forEntity);
        // The author lookup may call the REST server, and a comment without an author id gets the
        // placeholder name instead.
        String author = commentsPersonRetriever.getAuthor(restClient, forEntity);
        HpPpmRequestDefaultNamespaceNote note = new HpPpmRequestDefaultNamespaceNote(author, creationDate, comments);
        return note;
    }

    @Override
    public Comment toEntityValue(Entity scope, Field<Comment> field, HpPpmRequestDefaultNamespaceNote fieldValue) {
        ToEntityValueConversion forEntity = conversions.forEntity(commentBuilder);
        // Only the first match is removed, and any space before it stays: "Done (Originally added
        // by X.)" becomes "Done " with its trailing space.
        forEntity.convert(fieldValue.getContent().replaceFirst(REMOVE_PREFIX_REGEX, ""))
                .applyTo(HpPpmCommentSchema.CONTENT);
        forEntity.convert(fieldValue.getCreationDate()).applyTo(HpPpmCommentSchema.CREATED);
        return commentBuilder.create();
    }

}
