/*
 * Creates an attachment on a parent artifact by posting a work info entry that carries the file as
 * a multipart part. createAttachment runs four steps in order: convert the attachment to a work
 * info entry, build the base payload from it, add the file part, then submit. The converter is
 * chosen per call from the parent's TYPE. Task parents use the task converter, which truncates the
 * summary; all others use the standard one.
 */
package com.selvovo.connector.bmc.remedy.rest.attachment;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyRestWorkInfoCreationHandler;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

public class RemedyRestAttachmentCreationHandler extends RemedyRestWorkInfoCreationHandler {

	private final ArtifactService service;

	private final ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	private final Conversions conversions;
	private final ContentSource source;
	private final String attachmentType;

	public RemedyRestAttachmentCreationHandler(RestClient client, Entity aParentEntity, ArtifactService service,
			ArtifactSchemaScopeStateProvider aArtifactSchemaScopeStateProvider, Conversions conversions,
			ContentSource aSource, String attachmentType) {
		super(client, aParentEntity);
		this.source = aSource;
		this.attachmentType = attachmentType;
		this.service = service;
		artifactSchemaScopeStateProvider = aArtifactSchemaScopeStateProvider;
		this.conversions = conversions;
	}

	public void createAttachment(Attachment attachment) {
		RemedyRestEntry workInfo = convertAttachment(attachment);
		StreamingMultipartPayload payload = getBasePayload(workInfo);
		applyAdditionalPayloadDetails(payload, attachment);
		createWorkInfo(payload);
	}

	/**
	 * A new converter is built on every call, so nothing is cached between attachments. Both
	 * converters take parentEntity as the target.
	 */
	@SuppressWarnings("unchecked")
	private RemedyRestEntry convertAttachment(Attachment aAttachment) {

		if (RemedyArtifactType.isTask(parentEntity.getAttributeChecked(ArtifactFields.TYPE))) {

			RemedyAttachmentRestTaskWorkInfoConverter converter = new RemedyAttachmentRestTaskWorkInfoConverter(
					client, artifactSchemaScopeStateProvider, service, conversions);
			return converter.toModelValue(parentEntity, aAttachment);
		} else {
			RemedyAttachmentRestStandardWorkInfoConverter converter = new RemedyAttachmentRestStandardWorkInfoConverter(
					service, conversions);
			return converter.toModelValue(parentEntity, aAttachment);
		}
	}

	protected void applyAdditionalPayloadDetails(StreamingMultipartPayload payload, Attachment attachment) {
		// The part name is attach- plus the creation key base for the parent's type with 1
		// appended, so each payload carries one file. The part takes the attachment's FILENAME and
		// SIZE, the stored content source and the media type given at construction.
		String attachmentKey = RemedyCommentAndAttachmentHelper.getAttachmentKeyBaseForCreation(parentEntity
				.getAttributeChecked(ArtifactFields.TYPE)) + "1";

		payload.addPart("attach-" + attachmentKey, attachment.getAttributeChecked(AttachmentFields.FILENAME), source,
				attachmentType, attachment.getAttributeChecked(AttachmentFields.SIZE));
	}

}
