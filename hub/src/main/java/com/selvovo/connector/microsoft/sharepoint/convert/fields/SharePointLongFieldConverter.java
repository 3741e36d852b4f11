/*
 * Maps SharePoint Number fields with zero decimals to long fields, copying the schema bounds
 * truncated to long. Fields with a missing bound or a bound of magnitude 10^14 or more are marked
 * volatile.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointLongFieldConverter extends SharePointFieldConverter {

	@Override
	protected boolean canConvert(final OData data) {
		// consume only int fields with zero fraction size
		return isNumber(data) && data.hasZeroDecimal();
	}

	/**
	 * Checks only type attribute. Does not introspect fraction size.
	 */
	static boolean isNumber(final OData data) {
		return "Number".equals(data.getTypeAsString());
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		final LongFieldBuilder builder = Fields.newLongField();
		final Number maximumValue = data.getMaximumValue();
		if (maximumValue != null) {
			builder.maxValue(maximumValue.longValue());
		}
		final Number minimumValue = data.getMinimumValue();
		if (minimumValue != null) {
			builder.minValue(minimumValue.longValue());
		}
		if (isVolatile(maximumValue, minimumValue)) {
			builder.volatility(Volatility.VOLATILE);
		}
		return builder;
	}

	/**
	 * Stable only when both bounds exist and each is below 10^14 in magnitude: min 0 and max 100
	 * stay stable, while a missing minimum or a maximum of 1e15 makes the field volatile.
	 */
	private boolean isVolatile(@Nullable final Number maximumValue, @Nullable final Number minimumValue) {
		boolean inStableRange = maximumValue != null && isStableMagnitude(maximumValue);
		inStableRange &= minimumValue != null && isStableMagnitude(minimumValue);

		return !inStableRange;
	}

	private boolean isStableMagnitude(final Number value) {
		// longValue truncates first, so 99999999999999.9 counts as 99999999999999 and stays under
		// the limit.
		return Math.abs(value.longValue()) < Math.pow(10, 14);
	}
}
