/*
 * Builds the option list for a time-zone field. Each three-letter zone ID known to the JVM becomes
 * an option labelled with its ID, a UTC offset prefix and its display name. Options are sorted by
 * raw UTC offset, ascending.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.google.common.collect.Ordering;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

public class ListTimeZoneOperation extends ListFieldOptionsOperation {
	private static final int MILLISECONDS_IN_MINUTE = 60000;
	private static final int MILLISECONDS_IN_HOUR = 3600000;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String[] availableIDs = TimeZone.getAvailableIDs();
		List<ValueWithLabel> timeZones = new ArrayList<ValueWithLabel>(availableIDs.length);
		for (String availableId : availableIDs) {
			// Only IDs of exactly three characters are offered; all longer region IDs are skipped.
			if (availableId.length() == 3) {
				TimeZone timeZone = TimeZone.getTimeZone(availableId);
				timeZones.add(ValueWithLabel.create(availableId, buildTimezoneLabel(timeZone)));
			}

		}
		return timeZones;
	}

	private String buildTimezoneLabel(TimeZone timeZone) {
		StringBuilder timezoneLabel = new StringBuilder();
		timezoneLabel.append(timeZone.getID());
		timezoneLabel.append(" ");
		timezoneLabel.append(buildTimeZoneUtcOffsetLabel(timeZone));
		// The label is the ID, a space, the offset prefix (which ends in its own space), then the
		// display name; e.g. ID "XYZ" with a -5h offset gives "XYZ (UTC-5) " followed by the name.
		timezoneLabel.append(timeZone.getDisplayName());
		return timezoneLabel.toString();
	}

	private String buildTimeZoneUtcOffsetLabel(TimeZone timeZone) {
		StringBuilder timeZoneUtcOffsetLabel = new StringBuilder();
		// Integer division truncates toward zero, so -9:30 (-34200000 ms) yields -9 hours and
		// leaves the half hour to the minutes step.
		int offsetHours = timeZone.getRawOffset() / MILLISECONDS_IN_HOUR;
		// A whole-hour part of zero gives an empty prefix, so zones at UTC and any offset under
		// one hour get no "(UTC...)" part.
		if (offsetHours != 0) {
			timeZoneUtcOffsetLabel.append("(UTC");
			if (offsetHours > 0) {
				timeZoneUtcOffsetLabel.append("+");
			}
			timeZoneUtcOffsetLabel.append(offsetHours);
			// negative offsets yield a negative remainder, so use its magnitude
			int offsetMinutes = Math.abs((timeZone.getRawOffset() % MILLISECONDS_IN_HOUR) / MILLISECONDS_IN_MINUTE);
			if (offsetMinutes > 0) {
				// For -34200000 ms the remainder is -1800000 ms, which is 30 minutes after abs,
				// giving "(UTC-9:30) ".
				timeZoneUtcOffsetLabel.append(":").append(offsetMinutes);
			}
			timeZoneUtcOffsetLabel.append(") ");
		}
		return timeZoneUtcOffsetLabel.toString();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(final Field<?> field) {
		// Compares by raw offset only, so daylight saving is ignored; null entries sort after all
		// others.
		return Ordering.from((timeZone1, timeZone2) -> {
			TimeZone tz1 = TimeZone.getTimeZone(((ValueWithLabel) timeZone1).getId());
			TimeZone tz2 = TimeZone.getTimeZone(((ValueWithLabel) timeZone2).getId());
			return Integer.compare(tz1.getRawOffset(), tz2.getRawOffset());
		}).nullsLast();
	}

}
