/*
 * Converts float and decimal Innovator fields into double fields. Only decimal fields get digit
 * limits: total digits come from precision, fractional digits from scale (zero when absent), and
 * integral digits are precision minus scale when that difference is positive.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorDoubleFieldConverter implements InnovatorFieldConverter<Double> {

	private static final Integer DEFAULT_SCALE = 0;

	@Override
	public boolean canConvert(InnovatorField field) {
		return field.isDataType("float") || field.isDataType("decimal");
	}

	@Override
	public FieldBuilder<Double, DoubleFieldBuilder> createFieldBuilder(InnovatorField field,
			ManagedFields managedFields) {
		DoubleFieldBuilder fieldBuilder = managedFields.newDoubleField();
		if (field.isDataType("decimal")) {
			applyPrecisionAndScale(field, fieldBuilder);
		}
		return fieldBuilder;
	}

	private void applyPrecisionAndScale(InnovatorField field, DoubleFieldBuilder fieldBuilder) {
		// applying precision and scale
		Integer precision = field.getPrecision();
		Integer scale = field.getScale() != null ? field.getScale() : DEFAULT_SCALE;

		applyPrecision(fieldBuilder, precision, Preconditions.checkNotNull(scale));

		// setting rounding to scale
		fieldBuilder.maxFractionalDigits(scale);
	}

	/**
	 * With precision 10 and scale 2, this allows 10 total and 8 integral digits. With precision 2
	 * and scale 2, no integral limit is set. With no precision, only the fractional limit set by
	 * the caller applies.
	 */
	private void applyPrecision(DoubleFieldBuilder fieldBuilder, @Nullable Integer precision, Integer scale) {
		// setting precision only if it has some meaningful value
		if (precision != null) {
			fieldBuilder.maxTotalDigits(precision);

			// setting number of allowed digits in whole number part
			if (precision > scale) {
				fieldBuilder.maxIntegralDigits(precision - scale);
			}
		}
	}

}
