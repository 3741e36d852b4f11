/*
 * Converts one ServiceNow attachment record into an Attachment for a given entity. toEntityValue
 * first checks that the record's table sys id matches the entity's SYS_ID and throws a
 * ConnectorException on a mismatch. It then calls applyConversions, which copies each record field
 * into the injected builder through one conversion, and finally calls create to build the result.
 * The download location is made from the repository's normalized location and the attachment's own
 * sys id.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskAttachment;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskAttachmentSchema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a ServiceNow attachment record, rejecting records attached to a different artifact.
 */
class ServiceDeskAttachmentToAttachmentConverter implements ToEntityValueConverter<ServiceDeskAttachment, Attachment> {

    @Inject
    private AttachmentBuilder builder;
    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactRepository repository;

    @Override
    @Nullable
    public Attachment toEntityValue(Entity entity, Field<Attachment> field, ServiceDeskAttachment value) {
        // getAttributeChecked fails when SYS_ID is absent, so an unsaved entity cannot pass this
        // check.
        String entityId = entity.getAttributeChecked(ServiceDeskFieldTemplates.SYS_ID);
        // A record whose table sys id is null never equals the entity id, so it is rejected here
        // rather than skipped.
        if (!entityId.equals(value.getTableSysId())) {
            // The message names both ids, for example requested 'a1' but received 'b2', so the
            // mismatched record can be traced.
            throw new ConnectorException(
                    MessageFormat
                            .format("Attachments were returned for the wrong artifact: requested attachments for id ''{0}''; "
                                    + "received attachments for id ''{1}''", entity
                                    .getAttributeChecked(ServiceDeskFieldTemplates.SYS_ID), value.getTableSysId()));
        }
        // Fields are applied only after the id check passes, so a rejected record writes nothing
        // into the builder.
        applyConversions(value);

        return builder.create();
    }

    @VisibleForTesting
    void applyConversions(ServiceDeskAttachment value) {
        // All fields are written into the shared injected builder, so one conversion must finish
        // before the next create call.
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        conversion.convert(value.getContentType()).applyTo(ServiceDeskAttachmentSchema.CONTENT_TYPE);
        conversion.convert(value.getCreatedBy()).applyTo(ServiceDeskAttachmentSchema.CREATED_BY);
        conversion.convert(value.getCreatedOn()).applyTo(ServiceDeskAttachmentSchema.CREATED_ON);
        conversion.convert(value.getFileName()).applyTo(ServiceDeskAttachmentSchema.FILENAME);
        conversion.convert(value.getSizeInBytes()).applyTo(ServiceDeskAttachmentSchema.SIZE_BYTES);
        conversion.convert(value.getSysId()).applyTo(ServiceDeskAttachmentSchema.ATTACHMENT_ID);
        conversion.convert(value.isEncrypted()).applyTo(ServiceDeskAttachmentSchema.IS_ENCRYPTED);
        // Location is applied last and only when the attachment has its own id.
        applyConversionForAttachmentLocationField(value, conversion);

    }

    private void applyConversionForAttachmentLocationField(ServiceDeskAttachment value,
            ToEntityValueConversion conversion) {
        String attachmentSysId = value.getSysId();

        // A null or empty sys id leaves ATTACHMENT_LOCATION unset; the checkNotNull below cannot
        // fail, because this test already excludes null.
        if (!Strings.isNullOrEmpty(attachmentSysId)) {
            String path = buildAttachmentPath(Preconditions.checkNotNull(attachmentSysId));
            conversion.convert(path).applyTo(ServiceDeskAttachmentSchema.ATTACHMENT_LOCATION);
        }
    }

    private String buildAttachmentPath(String attachmentId) {
        // With normalized location L and id X, the result is L followed by
        // "/sys_attachment.do?sys_id=" and then X, with the id appended exactly as given.
        return repository.getNormalizedLocation().toASCIIString() + "/sys_attachment.do?sys_id=" + attachmentId;
    }
}
