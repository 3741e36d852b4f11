/*
 * Converts a codeBeamer attachment into an Attachment by copying its metadata onto the injected
 * attachment builder and adding a download location. The location is assembled by string
 * concatenation of the repository's normalized location, the REST v1 base path and the
 * attachment's URI; a URISyntaxException from that string is wrapped in a ConnectorException. All
 * fields are applied before create() builds the result from the builder.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAttachment;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerRestClientConfigurator;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerAttachmentConverter implements ToEntityValueConverter<CodeBeamerAttachment, Attachment> {

	@Inject
	private AttachmentBuilder attachmentBuilder;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public Attachment toEntityValue(Entity entity, Field<Attachment> field, CodeBeamerAttachment codeBeamerAttachment) {
		ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);
		// CREATED is filled from the attachment's modified date, and CREATOR from its modifier.
		conversion.convert(codeBeamerAttachment.getModifiedDate()).applyTo(AttachmentFields.CREATED);
		conversion.convert(codeBeamerAttachment.getModifier()).applyTo(AttachmentFields.CREATOR);
		conversion.convert(codeBeamerAttachment.getUri()).applyTo(AttachmentFields.ID);
		conversion.convert(codeBeamerAttachment.getName()).applyTo(AttachmentFields.FILENAME);
		conversion.convert(codeBeamerAttachment.getSize()).applyTo(AttachmentFields.SIZE);

		URI locationURI;
		try {
			locationURI = getLocationUri(codeBeamerAttachment);
		} catch (URISyntaxException e) {
			throw new ConnectorException("Unable to determine location URI.", e);
		}
		conversion.convert(locationURI).applyTo(AttachmentFields.LOCATION);

		return attachmentBuilder.create();
	}

	private URI getLocationUri(CodeBeamerAttachment codeBeamerAttachment) throws URISyntaxException {
		// No separator is added between parts: with location L, base path P and attachment URI U
		// the result is exactly L+P+U, so any slashes must already be present in the parts.
		StringBuilder sb = new StringBuilder();
		sb.append(repository.getNormalizedLocation().toASCIIString());
		sb.append(CodeBeamerRestClientConfigurator.getV1BasePath());
		sb.append(codeBeamerAttachment.getUri());
		return new URI(sb.toString());
	}

}
