/*
 * Offers three relative "modified since" windows and turns the chosen one into a cutoff date
 * string used in the recently-modified filter. Options are listed in a fixed order and are not
 * re-sorted.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintListSearchSinceOptionsOperation extends ListFieldOptionsOperation {

	static final ValueWithLabel LAST_24_HOURS = ValueWithLabel.create("last-24-hours", "Last 24 hours");
	static final ValueWithLabel LAST_3_DAYS = ValueWithLabel.create("last-3-days", "Last 3 days");
	static final ValueWithLabel LAST_7_DAYS = ValueWithLabel.create("last-7-days", "Last 7 days");

	/**
	 * The pattern keeps only the day, so the time of day from the calendar is dropped.
	 */
	private static final Dates DATES_FORMATTER = Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd").create();

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// OptionsOrdering.none() below keeps this listed order.
		return ImmutableList.of(LAST_24_HOURS, LAST_3_DAYS, LAST_7_DAYS);
	}

	/**
	 * Get the right query bind variable value for the given ValueWithLabel.
	 */
	public static String getQueryDateVariable(ValueWithLabel since) {
		// Starts from the current instant in UTC. For example, LAST_3_DAYS moves back three days
		// and returns that UTC date as yyyy-MM-dd.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		if (since.equals(LAST_24_HOURS)) {
			cal.add(Calendar.DAY_OF_YEAR, -1);
		} else if (since.equals(LAST_3_DAYS)) {
			cal.add(Calendar.DAY_OF_YEAR, -3);
		} else if (since.equals(LAST_7_DAYS)) {
			cal.add(Calendar.DAY_OF_YEAR, -7);
		} else {
			// Any value other than the three listed options is rejected.
			throw new IllegalArgumentException(MessageFormat.format("Unknown since option found: {0}", since));
		}
		return DATES_FORMATTER.format(cal.getTime());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
