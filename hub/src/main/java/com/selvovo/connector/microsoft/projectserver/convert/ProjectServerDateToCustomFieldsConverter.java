/*
 * Writes a Date field into a TaskCustomFields record, relying on the base class for the record,
 * the field type and the conversion.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerDateToCustomFieldsConverter extends ProjectServerCustomFieldsConverter<Date, Date>
		implements ToModelValueConverter<Date, TaskCustomFields> {

	protected ProjectServerDateToCustomFieldsConverter() {
		super(Date.class);
	}

	@Override
	void setCustomFieldValue(TaskCustomFields customFields, FieldType fieldType, @Nullable Date convertedValue) {
		// A null date is passed through to setDate as is.
		customFields.setDate(fieldType, convertedValue);
	}

}
