/*
 * Offers three fixed look-back windows, each carrying its length in days as a property that
 * getDayOffset reads back as an int.
 */
package com.selvovo.connector.planview.options;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

public class PlanviewListSearchSinceOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Property key shared by listOptions, which stores the day count, and getDayOffset, which
	 * reads it.
	 */
	private static final String KEY_DAYS = "days";

	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		final ValueWithLabel since1day = ValueWithLabel.create("last-24h", "Last 24 hours",
				ImmutableMap.of(KEY_DAYS, "1"));
		final ValueWithLabel since3days = ValueWithLabel.create("last-3d", "Last 3 days", ImmutableMap.of(KEY_DAYS, "3"));
		final ValueWithLabel since7days = ValueWithLabel.create("last-7d", "Last 7 days", ImmutableMap.of(KEY_DAYS, "7"));
		return ImmutableList.of(since1day, since3days, since7days);
	}

	/**
	 * Parses the days property, so last-3d gives 3; an option without the property, or with
	 * non-numeric text, throws NumberFormatException.
	 */
	public static int getDayOffset(ValueWithLabel since) {
		return Integer.parseInt(since.getProperty(KEY_DAYS));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
