/*
 * Writes a Boolean field into a TaskCustomFields record, using the base class toModelValue to
 * build the record and resolve the field type.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerBooleanToCustomFieldsConverter extends ProjectServerCustomFieldsConverter<Boolean, Boolean>
		implements ToModelValueConverter<Boolean, TaskCustomFields> {

	protected ProjectServerBooleanToCustomFieldsConverter() {
		super(Boolean.class);
	}

	@Override
	void setCustomFieldValue(TaskCustomFields customFields, FieldType fieldType, @Nullable Boolean convertedValue) {
		// With a null value, only the field type is recorded and no flag value is set.
		if (convertedValue == null) {
			customFields.setFieldTypeEnum(fieldType);
		} else {
			customFields.setFlag(fieldType, convertedValue);
		}
	}

}
