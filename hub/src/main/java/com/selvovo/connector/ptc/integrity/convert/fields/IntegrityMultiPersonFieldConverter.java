/*
 * Handles multi-valued fields of Integrity type "user", producing a multi-person handle field
 * builder; single-valued user fields are left to IntegrityPersonFieldConverter.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

/**
 * Converter that converts {@link IntegrityWorkItem}s into multi-person handle field builders.
 * 
 */
public class IntegrityMultiPersonFieldConverter extends IntegrityFieldsToFieldConverter {

	IntegrityMultiPersonFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	protected boolean canConvert(final IntegrityWorkItem workItem) {
		if ("user".equals(workItem.getType()) && isMultiValued(workItem)) {
			return true;
		}

		return false;
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {

		// The work item is not read here, so every accepted field gets the same unconfigured
		// builder.
		return (FieldBuilder<?, ?>) Fields.newMultiPersonHandleField();
	}

	@Override
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return true;
	}
}
