/*
 * Turns a field definition whose type is "logical", in any letter case, into a boolean field.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;

public class ServiceManagementBooleanFieldConverter implements ServiceManagementFieldConverter<Boolean> {

    @Override
    public boolean canConvert(BusinessObjectFieldDefinition definition) {
        return "logical".equalsIgnoreCase(definition.getType());
    }

    @Override
    public FieldBuilder<Boolean, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
            ManagedFields managedFields) {
        DefaultFieldBuilder<Boolean> builder = managedFields.newBooleanField();
        // Uses VOLATILE_WHEN_EMPTY, the same setting the double converter and all long fields
        // except Stat_NumberOfTouches use.
        builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
        return builder;
    }
}
