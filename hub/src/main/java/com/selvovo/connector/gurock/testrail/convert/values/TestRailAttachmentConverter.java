/*
 * Maps a TestRail attachment model onto an Attachment by copying its name, id, size, user id and
 * creation time into the matching attachment fields. The copying goes through a conversion bound
 * to the injected builder, and the finished attachment is built from that same builder. Only the
 * inbound direction exists.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.gurock.testrail.model.TestRailAttachment;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailAttachmentConverter implements ToEntityValueConverter<TestRailAttachment, Attachment> {

    @Inject
    private AttachmentBuilder attachmentBuilder;

    @Inject
    private Conversions conversions;

    @Override
    @Nullable
    public Attachment toEntityValue(Entity entity, Field<Attachment> field, TestRailAttachment value) {
        // The conversion writes into attachmentBuilder. That is why create() on that same builder
        // at the end returns the populated attachment, so all applyTo calls must come before
        // create().
        ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);
        conversion.convert(value.getName()).applyTo(AttachmentFields.FILENAME);
        conversion.convert(value.getId()).applyTo(AttachmentFields.ID);
        conversion.convert(value.getSize()).applyTo(AttachmentFields.SIZE);
        // The TestRail user id is stored as the attachment's CREATOR field.
        conversion.convert(value.getUserId()).applyTo(AttachmentFields.CREATOR);
        conversion.convert(value.getCreatedOn()).applyTo(AttachmentFields.CREATED);
        return attachmentBuilder.create();
    }
}
