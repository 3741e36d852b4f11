/*
 * Converts Number fields with fractional digits, Currency fields and any field with NUMBER or
 * CURRENCY output type into double fields. Schema bounds are clamped to plus or minus 1e308, and
 * the decimal count becomes the fractional-digit limit unless the field is zero-decimal. Number
 * fields with zero decimals go to the long converter, which is listed earlier.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.google.common.primitives.Doubles;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

public class SharePointDoubleFieldConverter extends SharePointFieldConverter {

	/**
	 * Clamp limits: a schema maximum of Double.MAX_VALUE becomes 1e308, while 5000 stays 5000.
	 */
	private static final double MAX_VALUE = 1e308;
	private static final double MIN_VALUE = -1e308;

	@Override
	protected boolean canConvert(final OData data) {
		// Number types with a non-zero fraction size, calculated numbers and currencies
		return isNumberWithDecimals(data) || isCalculatedNumber(data) || isCurrency(data);
	}

	private boolean isNumberWithDecimals(final OData data) {
		return SharePointLongFieldConverter.isNumber(data) && !data.hasZeroDecimal();
	}

	/**
	 * Matches on output type alone, so such fields arrive here whatever their decimals; the long
	 * converter accepts only the Number type.
	 */
	private boolean isCalculatedNumber(final OData data) {
		return data.getOutputType().equals(OData.OutputType.NUMBER);
	}

	private boolean isCurrency(final OData data) {
		return "Currency".equals(data.getTypeAsString()) || isCalculatedCurrency(data);
	}

	private boolean isCalculatedCurrency(final OData data) {
		return data.getOutputType().equals(OData.OutputType.CURRENCY);
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		final DoubleFieldBuilder builder = Fields.newDoubleField();
		applyMaxValue(data, builder);
		applyMinValue(data, builder);
		applyMaxDecimals(data, builder);

		return builder;
	}

	/**
	 * A missing minimum leaves the builder default; a minimum below -1e308 is raised to it.
	 */
	private void applyMinValue(final OData data, final DoubleFieldBuilder builder) {
		final Number minimumValue = data.getMinimumValue();
		if (minimumValue != null) {
			final double schemaMinValue = minimumValue.doubleValue();
			builder.minValue(Doubles.max(schemaMinValue, MIN_VALUE));
		}
	}

	private void applyMaxValue(final OData data, final DoubleFieldBuilder builder) {
		final Number maximumValue = data.getMaximumValue();
		if (maximumValue != null) {
			final double schemaMaxValue = maximumValue.doubleValue();
			builder.maxValue(Doubles.min(schemaMaxValue, MAX_VALUE));
		}
	}

	/**
	 * Zero-decimal fields reach here only as calculated numbers or currencies, and they get no
	 * fractional-digit limit.
	 */
	private void applyMaxDecimals(final OData data, final DoubleFieldBuilder builder) {
		final Integer decimals = data.getDecimals();
		if (decimals != null && !data.hasZeroDecimal()) {
			builder.maxFractionalDigits(decimals);
		}
	}

}
