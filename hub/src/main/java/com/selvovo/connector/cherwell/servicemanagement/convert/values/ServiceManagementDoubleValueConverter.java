/*
 * Writes Double values as plain decimal text in US format.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts {@link Double} values to {@link String}.
 */
public class ServiceManagementDoubleValueConverter implements ToModelValueConverter<Double, String> {

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<Double> field, Double value) {
		try {
			// The US locale keeps "." as the decimal separator, and %f gives six decimals, so 2.5
			// becomes "2.500000".
			return String.format(Locale.US, "%f", value);
		} catch (IllegalArgumentException e) {
			throw new ConnectorException(MessageFormat.format("Could not convert value {0} from double to string.", value));
		}
	}
}
