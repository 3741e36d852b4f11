/*
 * Parses a Double from a string, scales it by the field's cost multiplier property and rounds the
 * result to two decimal places.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerStringToDoubleConverter implements ToEntityValueConverter<String, Double> {
	@Override
	public @Nullable
	Double toEntityValue(Entity entity, Field<Double> field, String value) {
		// parseDouble throws NumberFormatException for non-numeric text.
		double parsed = Double.parseDouble(value);
		double multiplied = parsed * getMultiplier(field);

		// Rounding to hundredths: for example, "1.2345" with multiplier 1 becomes 123.45, which
		// rounds to 123, giving 1.23.
		return Math.round(multiplied * 100.0) / 100.0;
	}

	private static int getMultiplier(Field<?> customField) {
		@Nullable
		String property = customField.getProperty(ProjectServerCustomFields.CUSTOM_FIELD_COST_MULTIPLIER);
		// A missing property means a multiplier of 1; a present value must parse as an integer, or
		// NumberFormatException is thrown.
		return property == null ? 1 : Integer.parseInt(property);
	}
}
