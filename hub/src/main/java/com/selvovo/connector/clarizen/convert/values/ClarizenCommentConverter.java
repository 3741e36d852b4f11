/*
 * Converts comments between the artifact model and Clarizen items in both directions. Outbound, it
 * wraps an inner item under an "entity" attribute. The inner item holds each writable, non-empty
 * comment field except the post link, converted to a string under its API name. Next it takes the
 * post link and a discussion-reply id for replies, or a discussion-post id otherwise, and last the
 * parent artifact's type ID as the container. Inbound, the item's attributes are applied to the
 * injected comment builder.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.schema.ClarizenCommentCreationSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenCommentConverter implements
        ToModelValueConverter<Comment, ClarizenItem>,
        ToEntityValueConverter<ClarizenItem, Comment> {

    @Inject
    private Conversions conversions;

    @Inject
    private CommentBuilder commentBuilder;

    /**
     * Marker strings placed in the item's id attribute to tell a top-level post from a reply.
     */
    private final String NON_REPLY_COMMENT_ID = "/DiscussionPost/";
    private final String REPLY_COMMENT_ID = "/DiscussionReply/";

    @Override
    @Nullable
    public ClarizenItem toModelValue(Entity entity, Field<Comment> field,
            Comment value) {
        ClarizenItem entityItem = buildEntityItem(entity, value);
        ClarizenItem commentItem = new ClarizenItem();
        commentItem.setAttribute("entity", entityItem);
        return commentItem;
    }

    @Override
    @Nullable
    public Comment toEntityValue(Entity entity, Field<Comment> field,
            ClarizenItem value) {
        // The injected builder is both the target of the conversions and the source of the
        // returned comment.
        new ClarizenToEntityConverter(conversions
                .forEntity(commentBuilder), value)
                .applyConversions(commentBuilder);
        return commentBuilder.create();
    }

    private ClarizenItem buildEntityItem(Entity parentArtifact,
            Comment comment) {

        ClarizenItem item = new ClarizenItem();

        ToModelValueConversion conversion = conversions
                .forEntity(comment);

        comment.getSchema().getFields().stream()
                .filter(FieldPredicates.not(FieldPredicates.readOnly()))
                .filter(field -> !isPostField(field))
                .filter(field -> !comment.isAttributeEmpty(field))
                .forEach(field -> convertOnto(field, item, conversion));

        setReplyFields(item, comment, conversion);

        setContainer(item, parentArtifact);

        return item;
    }

    private void convertOnto(Field<?> field, ClarizenItem item, ToModelValueConversion conversion) {
        // Each value is converted to a string and keyed by the field's Clarizen API name.
        item.setAttribute(ClarizenConversionUtility.toApiName(field), conversion.convertValueOf(field).to(String.class));
    }

    private boolean isPostField(Field<?> field) {
        return ClarizenCommentCreationSchema.POST.equals(field);
    }

    private void setReplyFields(ClarizenItem item, Comment comment, ToModelValueConversion conversion) {
        // A comment counts as a reply when its in-reply-to field is set; the post field is then
        // converted without an emptiness check.
        if (!comment.isAttributeEmpty(CommentFields.IN_REPLY_TO)) {
            convertOnto(ClarizenCommentCreationSchema.POST, item, conversion);
            item.setAttribute("id", REPLY_COMMENT_ID);
        } else {
            item.setAttribute("id", NON_REPLY_COMMENT_ID);
        }
    }

    private void setContainer(ClarizenItem item, Entity parentArtifact) {
        // The parent artifact is referenced by its type-ID string.
        item.setAttribute("Container", ClarizenTypeIdUtility.buildTypeId(parentArtifact));
    }
}
