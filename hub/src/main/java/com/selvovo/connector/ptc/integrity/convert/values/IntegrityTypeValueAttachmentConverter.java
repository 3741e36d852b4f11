/*
 * Builds an attachment from a work item by looking up each attachment schema field by its identity
 * in the item's values. Filename, content type, size and summary are converted from their raw
 * values. Id and creator are first unwrapped to an integer and a string. All values go into one
 * conversion over the injected attachment builder, which then creates the result.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityAttachmentSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueAttachmentConverter implements ToEntityValueConverter<IntegrityWorkItem, Attachment> {

	@Inject
	private AttachmentBuilder attachmentBuilder;
	@Inject
	private Conversions conversions;

	@Nullable
	@Override
	public Attachment toEntityValue(Entity entity, Field<Attachment> field, IntegrityWorkItem attachment) {
		// A single conversion is used for every field, so all values accumulate on the same
		// builder before create is called.
		ToEntityValueConversion forEntity = conversions.forEntity(attachmentBuilder);

		apply(forEntity, IntegrityAttachmentSchema.FILENAME, attachment);
		apply(forEntity, IntegrityAttachmentSchema.CONTENT_TYPE, attachment);
		apply(forEntity, IntegrityAttachmentSchema.SIZE, attachment);
		apply(forEntity, IntegrityAttachmentSchema.SUMMARY, attachment);

		// Id and creator are unwrapped here rather than through apply, because they are converted
		// as a plain Integer and String.
		IntegrityTypeValue attachmentID = attachment.getIntegrityTypeValueByName(IntegrityAttachmentSchema.ID
				.getIdentity());
		forEntity.convert(getAttachmentId(attachmentID)).applyTo(IntegrityAttachmentSchema.ID);
		IntegrityTypeValue creator = attachment.getIntegrityTypeValueByName(IntegrityAttachmentSchema.CREATOR
				.getIdentity());
		forEntity.convert(getCreator(creator)).applyTo(IntegrityAttachmentSchema.CREATOR);
		return attachmentBuilder.create();
	}

	@Nullable
	private Integer getAttachmentId(@Nullable IntegrityTypeValue attachmentID) {
		// A missing id value becomes null, which is then handed to the conversion as is.
		return attachmentID != null ? attachmentID.getIntValue() : null;
	}

	@Nullable
	private String getCreator(@Nullable IntegrityTypeValue creator) {
		return creator != null ? creator.getStringValue() : null;
	}

	private void apply(ToEntityValueConversion conversion, Field<?> field, IntegrityWorkItem attachment) {
		// The field identity doubles as the lookup name in the work item, and a missing value is
		// passed to convert unchanged.
		IntegrityTypeValue value = attachment.getIntegrityTypeValueByName(field.getIdentity());
		conversion.convert(value).applyTo(field);
	}

}
