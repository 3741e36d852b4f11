/*
 * Builds one option per time zone id known to the JVM. Each option is labelled with its id
 * (underscores as spaces), its standard UTC offset and its display name. Options are ordered by
 * raw offset, with nulls last.
 */
package com.selvovo.connector.microsoft.projectserver.repository;

import com.google.common.collect.Ordering;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * A list field options operation which lists all standard timezones from {@link TimeZone}.
 */
public class ProjectServerListTimeZoneOperation extends ListFieldOptionsOperation {

	private static final int MILLISECONDS_IN_MINUTE = 60 * 1000;
	private static final int MILLISECONDS_IN_HOUR = MILLISECONDS_IN_MINUTE * 60;

	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String availableIDs[] = TimeZone.getAvailableIDs();
		List<ValueWithLabel> timeZones = new ArrayList<ValueWithLabel>();
		for (String availableId : availableIDs) {
			TimeZone tz = TimeZone.getTimeZone(availableId);
			timeZones.add(ValueWithLabel.create(availableId, buildTimezoneLabel(tz)));
		}
		return timeZones;
	}

	private String buildTimezoneLabel(TimeZone tz) {
		StringBuilder sb = new StringBuilder();
		sb.append(tz.getID().replace('_', ' ')).append(" ");
		// Integer division truncates toward zero. For 19800000 ms this gives 5 hours, and the
		// minute remainder below is 30, so the label shows "(UTC+5:30)". Offsets smaller than one
		// hour in magnitude give 0 hours and get no UTC part at all.
		int offsetHours = tz.getRawOffset() / MILLISECONDS_IN_HOUR;
		if (offsetHours != 0) {
			sb.append("(UTC");
			if (offsetHours > 0) {
				sb.append("+");
			}
			sb.append(offsetHours);
			// A negative offset gives a negative remainder. For -12600000 ms, hours is -3 and the
			// remainder is -30, which Math.abs turns into "-3:30".
			int remainder = (tz.getRawOffset() % MILLISECONDS_IN_HOUR) / MILLISECONDS_IN_MINUTE;
			if (remainder != 0) {
				sb.append(":").append(Math.abs(remainder));
			} else {
				sb.append(":00");
			}
			sb.append(") ");
		}
		sb.append(tz.getDisplayName());
		return sb.toString();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Each option's zone is looked up again by id and compared by getRawOffset, which excludes
		// daylight saving. Ordering therefore follows standard offsets, and nullsLast places null
		// options after all others.
		return Ordering.<ValueWithLabel> from((timeZone1, timeZone2) -> Integer.compare(TimeZone.getTimeZone(timeZone1.getId())
				.getRawOffset(), TimeZone.getTimeZone(timeZone2.getId()).getRawOffset())).nullsLast();
	}
}
