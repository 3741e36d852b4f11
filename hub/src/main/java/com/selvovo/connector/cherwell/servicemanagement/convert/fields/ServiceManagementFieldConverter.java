/*
 * Contract for one kind of field: canConvert tests a definition, and
 * ServiceManagementFieldConversion calls createFieldBuilder only for the first converter that
 * accepts.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;

public interface ServiceManagementFieldConverter<T> {

    public boolean canConvert(BusinessObjectFieldDefinition definition);

    public FieldBuilder<T, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
            ManagedFields managedFields);

}
