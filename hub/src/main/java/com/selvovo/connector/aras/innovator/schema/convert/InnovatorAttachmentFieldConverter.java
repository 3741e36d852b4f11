/*
 * Recognises the relationship that holds an item type's files and turns it into a read-only
 * attachment collection field whose content must not be empty, keeping the relationship name as a
 * property.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.aras.innovator.model.InnovatorField;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.util.List;

public class InnovatorAttachmentFieldConverter implements InnovatorFieldConverter<List<Attachment>> {

	private static final String TARGET_TYPE = "File";

	@Override
	public boolean canConvert(InnovatorField field) {
		// Matches only when the target type is File and the relationship name is the item type
		// name plus a space and File; for item type Part, the relationship must be named Part
		// File.
		if (TARGET_TYPE.equals(field.getTargetType()) && field.getRelationshipId() != null
				&& field.getItemType() != null) {
			// Assumes relationship name is <item type name> File
			return field.getRelationshipIdChecked().equals(field.getItemTypeChecked() + " " + TARGET_TYPE);
		}
		return false;
	}

	@Override
	public FieldBuilder<List<Attachment>, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		// TODO tags for BIDI attachments
		AttachmentCollectionFieldBuilder builder = managedFields.newAttachmentsField();
		builder.property(InnovatorFieldProperties.RELATIONSHIP_NAME, field.getRelationshipIdChecked());
		builder.nonEmptyContent();
		builder.readOnly();
		return builder;
	}

}
