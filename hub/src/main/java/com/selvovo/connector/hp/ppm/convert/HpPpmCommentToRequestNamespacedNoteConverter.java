/*
 * Converts an outgoing platform comment into the SOAP request note. It reads the comment's
 * content, the creation date through the inherited getCreationDate, and the author's display name.
 * Unlike the REST note converter, it has no conversion back into a comment.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmRequestNamespacedNote;

import javax.inject.Inject;

class HpPpmCommentToRequestNamespacedNoteConverter extends HpPpmCommentToRequestNoteConverter implements
        ToModelValueConverter<Comment, HpPpmRequestNamespacedNote> {

    private final HpPpmCommentPersonRetriever commentsPersonRetriever = new HpPpmCommentPersonRetriever();

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @SuppressWarnings("boxing")
    @Override
    public HpPpmRequestNamespacedNote toModelValue(Entity scope, Field<Comment> field, Comment fieldValue) {
        ToModelValueConversion conversion = conversions.forEntity(fieldValue);
        String comments = conversion.convertValueOf(CommentFields.CONTENT).to(String.class);
        String creationDate = getCreationDate(fieldValue, conversion);
        // The author is resolved through HpPpmCommentPersonRetriever, which may call the REST
        // server or fall back to a placeholder name when no author id is set.
        String author = commentsPersonRetriever.getAuthor(restClient, conversion);
        HpPpmRequestNamespacedNote note = new HpPpmRequestNamespacedNote(author, creationDate, comments);
        return note;
    }

}
