/*
 * Converts a file attachment model read from Pivotal Tracker into the framework's Attachment
 * value. The injected builder yields a fresh empty builder, and a conversion bound to that builder
 * copies each model property into the matching attachment schema field. The builder then creates
 * the attachment. The download URL is also appended to the repository's normalized location to
 * form the location field.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.pivotal.tracker.model.PivotalFileAttachment;
import com.selvovo.connector.pivotal.tracker.schema.PivotalAttachmentSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalAttachmentConverter implements ToEntityValueConverter<PivotalFileAttachment, Attachment> {

    @Inject
    private AttachmentBuilder attachmentBuilder;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactService artifactService;

    @Override
    public @Nullable
    Attachment toEntityValue(Entity entity, Field<Attachment> field,
            PivotalFileAttachment fileAttachment) {
        // The injected builder is used only to obtain a new empty builder, so each call fills its
        // own instance rather than a shared one.
        AttachmentBuilder builder = attachmentBuilder.newEmptyBuilder();

        ToEntityValueConversion conversion = conversions.forEntity(builder);
        conversion.convert(fileAttachment.getId()).applyTo(PivotalAttachmentSchema.ID);
        conversion.convert(fileAttachment.getFilename()).applyTo(PivotalAttachmentSchema.FILENAME);
        conversion.convert(fileAttachment.getCreatedAt()).applyTo(PivotalAttachmentSchema.CREATED_AT);
        conversion.convert(fileAttachment.getUploaderId()).applyTo(PivotalAttachmentSchema.UPLOADER);
        conversion.convert(fileAttachment.getThumbnailable()).applyTo(PivotalAttachmentSchema.THUMBNAILABLE);
        // Height and width are converted explicitly to Long before being applied. The other
        // properties are applied without an explicit target type.
        conversion.convert(fileAttachment.getHeight()).as(Long.class).applyTo(PivotalAttachmentSchema.HEIGHT);
        conversion.convert(fileAttachment.getWidth()).as(Long.class).applyTo(PivotalAttachmentSchema.WIDTH);
        conversion.convert(fileAttachment.getSize()).applyTo(PivotalAttachmentSchema.SIZE);
        conversion.convert(fileAttachment.getDownloadUrl()).applyTo(PivotalAttachmentSchema.DOWNLOAD_URL);
        conversion.convert(fileAttachment.getContentType()).applyTo(PivotalAttachmentSchema.CONTENT_TYPE);
        conversion.convert(fileAttachment.getUploaded()).applyTo(PivotalAttachmentSchema.UPLOADED);
        conversion.convert(fileAttachment.getBigUrl()).applyTo(PivotalAttachmentSchema.BIG_URL);
        conversion.convert(fileAttachment.getThumbnailUrl()).applyTo(PivotalAttachmentSchema.THUMBNAIL_URL);
        conversion.convert(fileAttachment.getKind()).applyTo(PivotalAttachmentSchema.KIND);
        conversion.convert(fileAttachment.getCommentId()).applyTo(PivotalAttachmentSchema.COMMENT_ID);

        // This is plain string concatenation with no separator added. For example, a location text
        // ending in '/' followed by a download URL starting with '/' produces '//' at the join.
        conversion.convert(
                artifactService.getRepository().getNormalizedLocation().toString() + fileAttachment.getDownloadUrl())
                .applyTo(PivotalAttachmentSchema.LOCATION);

        return builder.create();
    }

}
