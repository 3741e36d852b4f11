/*
 * Handles multi-valued fields of Integrity type "pick" by returning a multi-value-with-label field
 * builder; apart from the type and the multi-valued flag, nothing in the work item affects the
 * result.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

/**
 * Converter that converts {@link IntegrityWorkItem}s into multi-value with label field builders.
 * 
 */
class IntegrityMultiValueWithLabelFieldConverter extends IntegrityFieldsToFieldConverter {

	IntegrityMultiValueWithLabelFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(final IntegrityWorkItem workItem) {
		if ("pick".equals(workItem.getType()) && isMultiValued(workItem)) {
			return true;
		}

		return false;
	}

	@Override
	FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {

		// No pick-list values, labels or limits are copied onto the builder here.
		return (FieldBuilder<?, ?>) Fields.newMultiValueWithLabelField();
	}

	@Override
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return true;
	}

}
