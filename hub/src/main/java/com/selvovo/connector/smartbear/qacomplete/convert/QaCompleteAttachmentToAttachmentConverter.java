/*
 * Builds a connector Attachment from a QA Complete file record. The injected attachment builder
 * first gets the owning entity's project. The file's fields are then copied through the conversion
 * framework, some onto standard attachment fields and some onto QA Complete–specific ones. A
 * download location is assembled last, from the repository's normalized location, a fixed REST
 * prefix and a path built from project, type, entity id and file id. A location that does not
 * parse as a URI is rethrown as a ConnectorException.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteFile;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteAttachmentSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteAttachmentToAttachmentConverter implements ToEntityValueConverter<QaCompleteFile, Attachment> {

	/**
	 * Held as a field, so every call on one converter instance fills and creates from this same
	 * builder.
	 */
	@Inject
	private AttachmentBuilder attachmentBuilder;

	@Inject
	private ArtifactRepository repository;
	@Inject
	private Conversions conversions;

	@Override
	public @Nullable
	Attachment toEntityValue(Entity entity, Field<Attachment> field, QaCompleteFile attachment) {
		// The conversion is bound to attachmentBuilder, so each applyTo below writes into that
		// builder.
		ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);
		// The project is taken from the owning entity, because the file record itself carries
		// none.
		attachmentBuilder.setAttribute(ArtifactFields.PROJECT,
				entity.getAttributeChecked(ArtifactFields.PROJECT));
		

		conversion.convert(attachment.getFileName()).applyTo(AttachmentFields.FILENAME);
		conversion.convert(attachment.getId()).applyTo(AttachmentFields.ID);
		conversion.convert(attachment.getTitle()).applyTo(AttachmentFields.DESCRIPTION);
		conversion.convert(attachment.getDateCreated()).applyTo(AttachmentFields.CREATED);

		// Updated time, comments and user name have no standard attachment field, so they go to
		// the QA Complete attachment schema.
		conversion.convert(attachment.getDateUpdated()).applyTo(QaCompleteAttachmentSchema.UPDATED);
		conversion.convert(attachment.getComments()).applyTo(QaCompleteAttachmentSchema.COMMENTS);
		conversion.convert(attachment.getUserName()).applyTo(QaCompleteAttachmentSchema.USER);

		try {
			// The path is built from four parts in this order: project id, artifact type id, the
			// owning entity's QA Complete id, then the attachment's own id.
			String urlRestPortion = new QaCompleteUrl().forAttachment(
					entity.getAttributeChecked(ArtifactFields.PROJECT).getId(), entity.getAttributeChecked(ArtifactFields.TYPE).getId(),
							entity.getAttributeChecked(QaCompleteFieldBuilders.id().create()),
							attachment.getId());
			// The fixed API prefix sits between the repository's normalized location and the
			// attachment path; if the joined text is not a valid URI, the next line throws
			// URISyntaxException.
			String location = repository.getNormalizedLocation() + "/rest-api/service/api" + urlRestPortion;
			conversion.convert(new URI(location)).applyTo(AttachmentFields.LOCATION);
		} catch (URISyntaxException e) {
			throw new ConnectorException("Could not parse URI", e);
		}
		// The builder now holds the project and every field applied above.
		return attachmentBuilder.create();
	}

}
