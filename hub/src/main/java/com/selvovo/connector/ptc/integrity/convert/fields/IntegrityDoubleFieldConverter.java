/*
 * Maps "float" fields to double fields. The metadata's min and max bounds and a total-digit limit
 * are applied only when the field is editable.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

/**
 * Converts IntegrityFields to DoubleFields
 * 
 */
class IntegrityDoubleFieldConverter extends IntegrityFieldsToFieldConverter {

    IntegrityDoubleFieldConverter(IntegrityFieldCreationContext context) {
        super(context);
    }

    @Override
    boolean canConvert(IntegrityWorkItem workItem) {
        return "float".equals(workItem.getType());
    }

    @Override
    FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
        DoubleFieldBuilder doubleFieldBuilder = Fields.newDoubleField();

        // This uses the base class rule based on editabilityRule and loggingText, so a read-only
        // field gets a builder with no bounds. Each bound is applied on its own; a field with only
        // max gets just an upper bound.
        if (!isReadOnly(workItem)) {
            Double minValue = workItem.getDoubleValue("min");
            Double maxValue = workItem.getDoubleValue("max");

            if (minValue != null) {
                doubleFieldBuilder.minValue(minValue);
            }

            if (maxValue != null) {
                doubleFieldBuilder.maxValue(maxValue);
            }

            // The digit limit is applied to every editable field, whether or not any bound exists.
            doubleFieldBuilder.maxTotalDigits(17);
        }

        return doubleFieldBuilder;
    }

    /**
     * Under query-language retrieval, required() is skipped. Read-only still follows the metadata,
     * because that override keeps its default.
     */
    @Override
    protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
        return true;
    }

}
