/*
 * Builds an Attachment from a relationship map whose "related_id" entry is a nested map of file
 * properties. Name, size, description and creation time come from that nested map, while the id
 * and creator come from the outer map. The location joins the repository location, the "File" type
 * and the nested id. Every value passes through one ToEntityValueConversion bound to the injected
 * AttachmentBuilder, whose create yields the result.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.aras.innovator.attachment.InnovatorAttachmentSchema;
import com.selvovo.connector.aras.innovator.crud.InnovatorArtifactLocationBuilder;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorAttachmentConverter implements ToEntityValueConverter<Map<String, Object>, Attachment> {

	@Inject
	private AttachmentBuilder attachmentBuilder;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactRepository repository;
	
	@Override
	public @Nullable Attachment toEntityValue(Entity workingCopy, Field<Attachment> field, Map<String, Object> relationship) {
		// The conversion writes into attachmentBuilder, so every applyTo below has to run before
		// create is called.
		ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);
		convertFileAttribute(conversion, relationship, InnovatorAttachmentSchema.FILENAME);
		convertFileAttribute(conversion, relationship, InnovatorAttachmentSchema.FILESIZE);
		convertFileAttribute(conversion, relationship, InnovatorAttachmentSchema.DESCRIPTION);
		convertFileAttribute(conversion, relationship, InnovatorAttachmentSchema.CREATED_ON);
		// Store ids
		conversion.convert(relationship.get(InnovatorAttachmentSchema.ID.getIdentity())).applyTo(InnovatorAttachmentSchema.ID);
		// The creator arrives as a nested map, hence asMapOf to convert it as a String-to-String
		// map.
		conversion.convert(relationship.get(InnovatorAttachmentSchema.CREATOR.getIdentity())).asMapOf(String.class, String.class).applyTo(InnovatorAttachmentSchema.CREATOR);
		// Create location that can be used to fetch attachment file
		conversion.convert(buildFileLocation(relationship)).applyTo(AttachmentFields.LOCATION);

		return attachmentBuilder.create();
	}

	/**
	 * Each field's identity is used as the key to look up its value in the nested related_id map.
	 */
	private void convertFileAttribute(ToEntityValueConversion conversion, Map<String, Object> relationship, Field<?> field) {
		conversion.convert(getFileAttribute(relationship, field.getIdentity())).applyTo(field);
	}
	private Object getFileAttribute(Map<String, Object> relationship, String attribute) {
		return getRelatedId(relationship).get(attribute);
	}

	private Map<String, Object> getRelatedId(Map<String, Object> relationship) {
		return (Map<String, Object>) relationship.get("related_id");
	}
	private String buildFileLocation(Map<String, Object> relationship) {
		// Uses the nested file's id, not the relationship id stored above; toString throws if that
		// id is absent.
		return InnovatorArtifactLocationBuilder.buildLocation(
				repository.getNormalizedLocation(), "File", getFileAttribute(relationship, "id").toString());
	}
}
