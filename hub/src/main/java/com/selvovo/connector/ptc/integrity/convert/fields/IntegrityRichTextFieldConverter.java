/*
 * Produces HTML rich-text field builders for "longtext" Integrity fields whose richContent flag is
 * true; a missing or false flag leaves them to IntegrityStringFieldConverter. The maximum length
 * comes from maxLength only for writable fields, and the converter reports that both the required
 * and the read-only property may be changed for the query language.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

import java.util.Objects;

/**
 * Converter that converts {@link IntegrityWorkItem}s into
 * {@link com.selvovo.artifacts.spi.schema.RichTextFieldBuilder}s.
 * 
 */
class IntegrityRichTextFieldConverter extends IntegrityFieldsToFieldConverter {

	IntegrityRichTextFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(IntegrityWorkItem workItem) {
		// Objects.equals with true treats a null Boolean as false without unboxing it.
		return "longtext".equals(workItem.getType()) && Objects.equals(workItem.getBooleanValue("richContent"), true);
	}

	@Override
	FieldBuilder<?, ?> createFieldBuilder(final IntegrityWorkItem workItem) {

		final RichTextFieldBuilder builder = Fields.newRichTextField().mediaType(MediaType.TEXT_HTML);

		// A read-only field, or one without maxLength, keeps a builder with no length limit.
		if (!isReadOnly(workItem)) {
			final Integer maxLength = workItem.getIntegerValue("maxLength");

			if (maxLength != null) {
				builder.maxLength(maxLength);
			}
		}

		return builder;
	}

	@Override
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return true;
	}

	@Override
	protected boolean supportsModificationOfReadOnlyPropertyForQueryLanguage() {
		return true;
	}

}
