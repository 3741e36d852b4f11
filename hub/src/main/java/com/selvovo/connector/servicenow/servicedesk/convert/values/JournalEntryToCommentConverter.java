/*
 * Turns a journal entry read from the service desk into a Comment for the entity it belongs to.
 * toEntityValue first checks that the entry belongs to that entity. It then feeds each entry
 * property through a conversion bound to the injected CommentBuilder and finally calls create() on
 * that same builder, so the builder gathers the attributes between those two calls. The private
 * flag is derived from the name of the journal field the entry came from.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ServiceDeskCommentFieldNames;
import com.selvovo.connector.servicenow.servicedesk.model.JournalEntry;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskCommentSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class JournalEntryToCommentConverter implements ToEntityValueConverter<JournalEntry, Comment> {

    @Inject
    private CommentBuilder builder;
    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactRepository repository;

    @Override
    @Nullable
    public Comment toEntityValue(Entity entity, Field<Comment> field, JournalEntry value) {
        // Runs before any attribute is set, so an entry for another artifact throws
        // ConnectorException and no comment is built.
        validateComment(entity, value);
        ToEntityValueConversion conversion = conversions.forEntity(builder);

        conversion.convert(value.getSysId()).applyTo(ServiceDeskCommentSchema.SYS_ID);
        conversion.convert(value.getCreatedBy()).applyTo(ServiceDeskCommentSchema.CREATED_BY);
        conversion.convert(value.getCreatedDate()).applyTo(ServiceDeskCommentSchema.CREATED_DATE);
        // Only the content is given an explicit target type; as(String.class) makes it a String
        // whatever the entry value's type.
        conversion.convert(value.getValue()).as(String.class).applyTo(ServiceDeskCommentSchema.CONTENT);
        String fieldName = value.getElement();

        // With no element name PRIVATE is left unset, just as it is when neither creation field
        // name is configured.
        if (fieldName != null) {
            // The private field name wins when configured: PRIVATE is true when the element name
            // contains it, e.g. private name "p" and element "p_2" give true. The public name is
            // consulted only when no private name exists, and then PRIVATE is true when the
            // element does not contain it.
            if (ServiceDeskCommentFieldNames.getPrivateCommentCreationFieldName(repository) != null) {
                conversion
                        .convert(fieldName.contains(
                                ServiceDeskCommentFieldNames.getPrivateCommentCreationFieldName(repository)))
                        .applyTo(ServiceDeskCommentSchema.PRIVATE);
            } else if (ServiceDeskCommentFieldNames.getPublicCommentCreationFieldName(repository) != null) {
                conversion
                        .convert(!fieldName.contains(
                                ServiceDeskCommentFieldNames.getPublicCommentCreationFieldName(repository)))
                        .applyTo(ServiceDeskCommentSchema.PRIVATE);
            }
        }

        return builder.create();
    }

    private void validateComment(Entity entity, JournalEntry commentModel) {
        if (!entity.getAttributeChecked(ServiceDeskFieldTemplates.SYS_ID).equals(commentModel
                .getElementId())) {
            // Doubled quotes in the MessageFormat pattern print single quotes around the two ids.
            throw new ConnectorException(
                    MessageFormat
                            .format("Comments were returned for the wrong artifact: requested comments for id ''{0}''; "
                                    + "received comments for id ''{1}''", entity
                                    .getAttributeChecked(ServiceDeskFieldTemplates.SYS_ID), commentModel
                                    .getElementId()));
        }
    }
}
