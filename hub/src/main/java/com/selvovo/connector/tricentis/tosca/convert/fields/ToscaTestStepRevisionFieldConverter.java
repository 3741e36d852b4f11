/*
 * Handles any attribute named Revision, whatever its type, by building the Int32 long field and
 * then setting its volatility to VOLATILE.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

public final class ToscaTestStepRevisionFieldConverter extends ToscaInt32FieldConverter {
    @Override
    public boolean canConvert(ToscaTypeAttribute attribute) {
        return "Revision".equals(attribute.getName());
    }

    /**
     * The parent already marks Revision read-only and required, and may set VOLATILE_WHEN_EMPTY;
     * VOLATILE is applied after that.
     */
    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        return super.createFieldBuilder(attribute).volatility(Volatility.VOLATILE);
    }
}
