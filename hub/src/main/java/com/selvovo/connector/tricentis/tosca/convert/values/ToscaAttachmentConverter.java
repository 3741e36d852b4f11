/*
 * Maps a Tosca object listed as an attachment to an attachment value.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaAttachmentConverter implements ToEntityValueConverter<ToscaObject, Attachment> {

    @Inject
    private AttachmentBuilder attachmentBuilder;

    @Nullable
    @Override
    public Attachment toEntityValue(Entity entity, Field<Attachment> field, ToscaObject value) {
        // Only the unique id and the object's name, used as the filename, are set; no content is
        // read here, and each call starts from a new empty builder.
        return attachmentBuilder.newEmptyBuilder().setAttribute(AttachmentFields.ID, value.getUniqueId())
                .setAttribute(AttachmentFields.FILENAME, value.getName()).create();
    }
}
