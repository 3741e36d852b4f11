/*
 * Writes a choice value into task custom fields. The value reaches setCustomFieldValue already
 * converted to a UUID, because UUID.class is passed to the base class, and it is then stored as
 * that field's code.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;

import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerValueWithLabelToCustomFieldsConverter extends
        ProjectServerCustomFieldsConverter<ValueWithLabel, UUID> implements ToModelValueConverter<ValueWithLabel, TaskCustomFields> {

    protected ProjectServerValueWithLabelToCustomFieldsConverter() {
        super(UUID.class);
    }

    @Override
    void setCustomFieldValue(TaskCustomFields customFields, FieldType fieldType, @Nullable UUID convertedValue) {
        // A null UUID is passed on to setCode as it is.
        customFields.setCode(fieldType, convertedValue);
    }

}
