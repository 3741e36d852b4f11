package com.selvovo.connector.serena.dimensionsrm.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * {@code SdrmStringDoubleConverter} converts a double to a string without a fixed number of decimal places.
 * 
 */
public class SdrmStringDoubleConverter implements ToModelValueConverter<Double, String> {

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<Double> field, Double value) {
		// "0" with unlimited fraction digits drops trailing zeros and grouping: 2.0 becomes "2"
		// and 2.50 becomes "2.5".
		DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		decimalFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
		return decimalFormat.format(value);
	}

}
