/*
 * Converts an attachment model into an Attachment value. A model with an id gets a fresh builder
 * preset with the owning entity's shared space, its workspace (read from the project attribute)
 * and a REST location URL. The shared conversion then copies the model's other attributes onto
 * that builder, and the builder creates the result. The injected builder, conversions and
 * repository are used on every call, with the repository supplying the base of the location.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.hp.nga.convert.HpNgaToEntityConverter;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaAttachmentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.net.URI;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds attachments in the owner's shared space and workspace, pointing at the attachment REST
 * location.
 */
public class HpNgaAttachmentConverter implements ToEntityValueConverter<HpNgaEntity, Attachment> {

    /**
     * Template builder: each conversion starts from newEmptyBuilder() rather than setting
     * attributes on this injected instance directly.
     */
    @Inject
    private AttachmentBuilder builder;

    @Inject
    private Conversions conversions;

    /**
     * Used only for its normalized location, which prefixes every attachment URL.
     */
    @Inject
    private ArtifactRepository repository;

    @Override
    @Nullable
    public Attachment toEntityValue(Entity entity, Field<Attachment> field, HpNgaEntity value) {
        String attachmentId = value.getId();
        // A model without an id gives no attachment.
        if (attachmentId != null) {
            return toAttachment(entity, value, attachmentId);
        }
        return null;
    }

    private Attachment toAttachment(Entity entity, HpNgaEntity attachmentModel, String attachmentId) {
        // The owner's shared space and project are read here for the scope attributes and read
        // again inside createAttachmentLocationUrl, so the stored scope and the URL path use the
        // same ids.
        AttachmentBuilder attachmentBuilder = builder.newEmptyBuilder()
                .setAttribute(HpNgaAttachmentSchema.SHARED_SPACE,
                        entity.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE))
                .setAttribute(HpNgaAttachmentSchema.WORKSPACE,
                        entity.getAttributeChecked(ArtifactFields.PROJECT))
                .setAttribute(HpNgaAttachmentSchema.LOCATION, createAttachmentLocationUrl(entity, attachmentId));

        // The remaining attributes are copied from the model by the shared conversion on top of
        // the preset ones.
        ToEntityValueConversion attachmentConversion = conversions.forEntity(attachmentBuilder);
        HpNgaToEntityConverter<AttachmentBuilder> converter = new HpNgaToEntityConverter<AttachmentBuilder>(
                attachmentConversion, attachmentModel, attachmentBuilder);
        // convert() hands back the builder with the model's attributes applied, and create()
        // builds the attachment from everything set so far.
        return converter.convert().create();
    }

    /**
     * For example, shared space 1001, workspace 2 and attachment 55 give
     * <location>/api/shared_spaces/1001/workspaces/2/attachments/55. The project attribute holds
     * the workspace id.
     */
    private URI createAttachmentLocationUrl(Entity entity, String attachmentId) {
        // The path is appended directly to the normalized location and starts with a slash;
        // URI.create throws IllegalArgumentException if the joined string is not a valid URI.
        return URI.create(this.repository.getNormalizedLocation()
                + MessageFormat.format("/api/shared_spaces/{0}/workspaces/{1}/attachments/{2}",
                        entity.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId(),
                        entity.getAttributeChecked(ArtifactFields.PROJECT).getId(), attachmentId));

    }
}
