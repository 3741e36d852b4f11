package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

/**
 * Converter that converts {@link IntegrityWorkItem}s of the "integer" data type into Long valued fields.
 * 
 */
class IntegrityLongFieldConverter extends IntegrityFieldsToFieldConverter {

	IntegrityLongFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(IntegrityWorkItem workItem) {
		// The document id field is also "integer" typed but is excluded so another converter can
		// handle it.
		return "integer".equals(workItem.getType()) && !isDocumentId(workItem);
	}

	private boolean isDocumentId(IntegrityWorkItem workItem) {
		// Throws NullPointerException if the repository state has no document id name.
		return IntegrityLocalizedFieldNames.documentId(context.getRepositoryState()).equals(workItem.getName());
	}

	@Override
	FieldBuilder<?, ?> createFieldBuilder(final IntegrityWorkItem workItem) {

		final LongFieldBuilder builder = Fields.newLongField();

		// Do not attempt to retrieve min and max if this field is read only
		if (!isReadOnly(workItem)) {
			// limit values for long field to the same as Integer
			// for now, we will assume that the min and max values in Integrity are
			// the same as that for Integer, e.g. -2^31 and 2^31-1.
			final Integer minValue = workItem.getIntegerValue("min");
			final Integer maxValue = workItem.getIntegerValue("max");

			if (minValue != null) {
				// Missing bounds default to the Integer range, e.g. -2147483648 to 2147483647.
				builder.minValue(minValue.longValue());
			} else {
				builder.minValue(Integer.MIN_VALUE);
			}

			if (maxValue != null) {
				builder.maxValue(maxValue.longValue());
			} else {
				builder.maxValue(Integer.MAX_VALUE);
			}
		}

		return builder;
	}

	@Override
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return true;
	}

}
