/*
 * Maps Integrity fields of type "logical" to boolean fields, and lets query-language schemas drop
 * the read-only and required flags.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

/**
 * Converts IntegrityFields to BooleanFields
 * 
 */
class IntegrityBooleanFieldConverter extends IntegrityFieldsToFieldConverter {

    IntegrityBooleanFieldConverter(IntegrityFieldCreationContext context) {
        super(context);
    }

    @Override
    boolean canConvert(IntegrityWorkItem workItem) {
        return "logical".equals(workItem.getType());
    }

    @Override
    FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
        return Fields.newBooleanField();
    }

    /**
     * In a QUERY_LANGUAGE_RETRIEVAL schema, the base class then skips required() even when the
     * context lists the field as required. In other schemas it still applies required().
     */
    @Override
    protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
        return true;
    }

    /**
     * Likewise, under query-language retrieval a read-only editability rule no longer leads to
     * readOnly().
     */
    @Override
    protected boolean supportsModificationOfReadOnlyPropertyForQueryLanguage() {
        return true;
    }
}
