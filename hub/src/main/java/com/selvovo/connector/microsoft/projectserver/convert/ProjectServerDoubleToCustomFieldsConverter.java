/*
 * Writes a Double field into a TaskCustomFields record as a number, relying on the base class for
 * everything else.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerDoubleToCustomFieldsConverter extends ProjectServerCustomFieldsConverter<Double, Double>
		implements ToModelValueConverter<Double, TaskCustomFields> {

	protected ProjectServerDoubleToCustomFieldsConverter() {
		super(Double.class);
	}

	@Override
	void setCustomFieldValue(TaskCustomFields customFields, FieldType fieldType, @Nullable Double convertedValue) {
		// A null number is passed through to setNumber as is.
		customFields.setNumber(fieldType, convertedValue);
	}

}
