package com.selvovo.connector.blueprint.convert.field;

import com.google.common.base.Strings;
import com.google.common.primitives.Doubles;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

/**
 * Whole numbers; pairs with the double converter on decimal places.
 */
public class BlueprintLongFieldConverter extends BlueprintFieldConverter<Long, LongFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		return "Number".equals(property.getType()) && property.getDecimalPlaces() == 0;
	}

	@Override
	protected LongFieldBuilder createFieldBuilder(BlueprintPropertyMetadata property) {
		LongFieldBuilder builder = Fields.newLongField();

		if (property.isValidated()) {

			// Bounds parse leniently: a missing or unparsable bound is skipped, and fractional values
			// are truncated by longValue.
			Double max = Doubles.tryParse(Strings.nullToEmpty(property.getMaxValue()));
			Double min = Doubles.tryParse(Strings.nullToEmpty(property.getMinValue()));

			// only update the builder if the value could be parsed
			if (max != null) {
				builder.maxValue(max.longValue());
			}
			if (min != null) {
				builder.minValue(min.longValue());
			}
		}
		return builder;
	}
}
