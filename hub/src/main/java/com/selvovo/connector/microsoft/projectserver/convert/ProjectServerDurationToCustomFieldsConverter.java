/*
 * Writes a Duration field into a TaskCustomFields record as a number of minutes, relying on the
 * base class for the record and the field type.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerDurationToCustomFieldsConverter extends
		ProjectServerCustomFieldsConverter<Duration, Duration> implements
		ToModelValueConverter<Duration, TaskCustomFields> {

	protected ProjectServerDurationToCustomFieldsConverter() {
		super(Duration.class);
	}

	@Override
	void setCustomFieldValue(TaskCustomFields customFields,
			FieldType fieldType, @Nullable Duration convertedValue) {
		// A null duration throws NullPointerException; it is never stored as empty. The minutes
		// come from getAsMinutes.
		customFields.setDuration(
				fieldType,
				Preconditions.checkNotNull(
						convertedValue)
						.getAsMinutes());
	}

}
