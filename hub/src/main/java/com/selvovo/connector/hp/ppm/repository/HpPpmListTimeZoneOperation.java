/*
 * Lists time zones whose IDs are exactly three characters long as field options. Each option is
 * labelled with its ID, its UTC offset when at least one hour, and its display name.
 * getOptionsOrdering sorts the options by raw offset, with nulls last.
 */
package com.selvovo.connector.hp.ppm.repository;

import com.google.common.collect.Ordering;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class HpPpmListTimeZoneOperation extends ListFieldOptionsOperation {

	private static final int MILLISECONDS_IN_MINUTE = 60000;
	private static final int MILLISECONDS_IN_HOUR = 3600000;

	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String[] availableIDs = TimeZone.getAvailableIDs();
		List<ValueWithLabel> timeZones = new ArrayList<ValueWithLabel>();

		for (String availableId : availableIDs) {
			// Only three-character IDs are kept; longer region IDs are skipped.
			if (availableId.length() == 3) {
				TimeZone tz = TimeZone.getTimeZone(availableId);
				timeZones.add(ValueWithLabel.create(availableId, buildTimezoneLabel(tz)));
			}
		}
		return timeZones;
	}

	private String buildTimezoneLabel(TimeZone tz) {
		StringBuilder sb = new StringBuilder();
		sb.append(tz.getID()).append(" ");

		// check if there is an offset from UTC in hours
		int offsetHours = tz.getRawOffset() / MILLISECONDS_IN_HOUR;
		// Integer division truncates toward zero, so a zone less than one hour from UTC gets no
		// offset part in its label at all.
		if (offsetHours != 0) {
			sb.append("(UTC");
			if (offsetHours > 0) {
				sb.append("+");
			}
			sb.append(offsetHours);

			// check if there is offset with minutes in it
			int remainder = Math.abs((tz.getRawOffset() % MILLISECONDS_IN_HOUR) / MILLISECONDS_IN_MINUTE);
			// Example: a raw offset of -12600000 ms gives -3 hours and a remainder of 30, so the
			// label reads (UTC-3:30).
			if (remainder > 0) {
				sb.append(":").append(remainder);
			}
			sb.append(") ");
		}
		sb.append(tz.getDisplayName());
		return sb.toString();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return Ordering.<ValueWithLabel> from(new Comparator<ValueWithLabel>() {
			@Override
			public int compare(ValueWithLabel o1, ValueWithLabel o2) {
				// Compares standard offsets only, ignoring daylight saving, so zones with the same
				// raw offset compare as equal.
				return Integer.compare(TimeZone.getTimeZone(o1.getId()).getRawOffset(),
						TimeZone.getTimeZone(o2.getId()).getRawOffset());
			}
		}).nullsLast();
	}

}
