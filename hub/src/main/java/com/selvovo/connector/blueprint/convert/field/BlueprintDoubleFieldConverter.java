/*
 * Builds a floating-point field for Number properties with at least one decimal place. Bounds come
 * from the property only when it is validated.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

public class BlueprintDoubleFieldConverter extends BlueprintFieldConverter<Double, DoubleFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		return "Number".equals(property.getType()) && property.getDecimalPlaces() > 0;
	}

	@Override
	protected DoubleFieldBuilder createFieldBuilder(BlueprintPropertyMetadata property) {
		DoubleFieldBuilder builder = Fields.newDoubleField();

		if (property.isValidated()) {
			String max = property.getMaxValue();
			String min = property.getMinValue();
			// Missing or blank bounds are skipped; a non-numeric bound makes parseDouble throw
			// NumberFormatException.
			if (max != null && !max.trim().isEmpty()) {
				builder.maxValue(Double.parseDouble(max));
			}
			if (min != null && !min.trim().isEmpty()) {
				builder.minValue(Double.parseDouble(min));
			}
		} else {
			builder.maxValue(7.922816251426434E28);
			builder.minValue(-7.922816251426434E28);
		}

		// The decimal places become the fraction-digit limit: 2 allows 3.14 but not 3.141.
		builder.maxFractionalDigits(property.getDecimalPlaces());

		return builder;
	}
}
