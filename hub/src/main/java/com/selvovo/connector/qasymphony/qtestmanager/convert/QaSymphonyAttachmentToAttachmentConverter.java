/*
 * Turns a QaSymphonyAttachment that belongs to an entity into an Attachment. toEntityValue seeds
 * the injected builder with the entity's project, copies the attachment's name, id, creation time
 * and author id through a conversion bound to that builder, then builds a download location from
 * the project id, a property of the entity's type and the attachment id. An attachment without an
 * id yields null instead.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyPerson;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class to handle converting a QaSymphonyAttachment to a Attachment
 */
public class QaSymphonyAttachmentToAttachmentConverter implements ToEntityValueConverter<QaSymphonyAttachment, Attachment> {

	@Inject
	private AttachmentBuilder attachmentBuilder;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public Attachment toEntityValue(Entity entity, Field<Attachment> field, QaSymphonyAttachment attachment) {
		Attachment toReturn;

		ValueWithLabel project = entity.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = entity.getAttributeChecked(ArtifactFields.TYPE);

		attachmentBuilder.setAttribute(ArtifactFields.PROJECT, project);
		ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);

		convertAttributes(conversion, attachment);

		Long id = attachment.getId();
		if (id != null) {
			try {
				// The template is filled in order with the project id, the type's retrieval-name
				// property and the attachment id; e.g. project 12 and attachment 345 give
				// /p/12/portal/attachment/{type property}/attachmentId/345.
				String path = UriUtil.replaceUriVariables("/p/{project}/portal/attachment/{type}/attachmentId/{attachmentId}",
						project.getId(), type.getProperty("com.selvovo.qasymphony.qtestmanager.name_for_retrieving_attachment"),
						id.toString());
				// The repository location is joined to the path as a plain string, and a result
				// that does not parse as a URI is rethrown as a ConnectorException.
				URI uri = new URI(repository.getNormalizedLocation() + path);
				conversion.convert(uri).applyTo(AttachmentFields.LOCATION);

				toReturn = attachmentBuilder.create();
			} catch (URISyntaxException e) {
				throw new ConnectorException("Could not parse URI", e);
			}
		} else {
			// Without an id no location can be formed, so the attributes already converted onto
			// the builder are not turned into an attachment.
			toReturn = null;
		}

		return toReturn;
	}

	/**
	 * Filename, id and creation time are always converted; the creator is set only when an author
	 * is present, since its id is read from the author object.
	 */
	void convertAttributes(ToEntityValueConversion conversion, QaSymphonyAttachment attachment) {
		conversion.convert(attachment.getName()).applyTo(AttachmentFields.FILENAME);
		conversion.convert(attachment.getId()).applyTo(AttachmentFields.ID);
		conversion.convert(attachment.getCreated()).applyTo(AttachmentFields.CREATED);

		QaSymphonyPerson author = attachment.getAuthor();
		if (author != null) {
			conversion.convert(author.getId()).applyTo(AttachmentFields.CREATOR);
		}
	}

}
