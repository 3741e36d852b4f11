/*
 * Writes a String value into task custom fields as text. String.class is given to the base class
 * as the converted type, so the value reaches setCustomFieldValue as a String, possibly null.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;

import org.eclipse.jdt.annotation.Nullable;

public class StringToCustomFieldsConverter extends ProjectServerCustomFieldsConverter<String, String> implements
        ToModelValueConverter<String, TaskCustomFields> {

    protected StringToCustomFieldsConverter() {
        super(String.class);
    }

    @Override
    void setCustomFieldValue(TaskCustomFields customFields, FieldType fieldType, @Nullable String convertedValue) {
        customFields.setText(fieldType, convertedValue);
    }

}
