/*
 * Converts Project Server duration strings such as "1.5h" or "2d" into seconds. toSeconds parses
 * the string into minutes and rounds the result; parseMinutes picks a unit by testing
 * DurationFormat suffixes in a fixed order. Day and week values are scaled by the working hours
 * read from the repository.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;

/**
 * Conversion utilities for Project Server durations.
 */
public class ProjectServerDuration {
	private final ArtifactRepository repository;

	public ProjectServerDuration(ArtifactRepository repository) {
		this.repository = repository;
	}

	/**
	 * Example: "1.5h" gives 90 minutes, which rounds to 5400 seconds.
	 */
	public long toSeconds(String value) {
		return Math.round(parseMinutes(value) * 60.0d);
	}

	/**
	 * There are a number of conversion formats that can be used. Only the basic ones are handled here; percentage
	 * formats are rejected.
	 */
	private double parseMinutes(final String value) {
		// numbers can be comma separated
		String cleanValue = value.replace(",", "");
		// Percentage units are rejected before any number is parsed.
		if (matches(value, DurationFormat.Percent) || matches(value, DurationFormat.ElapsedPercent)
				|| matches(value, DurationFormat.EstimatedPercent)
				|| matches(value, DurationFormat.ElapsedEstimatedPercent)) {
			throw new IllegalArgumentException("The provided duration format is not supported:" + value);
		} else if (matches(cleanValue, DurationFormat.Minute)) {
			return parseDuration(value, DurationFormat.Minute) * 1.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedMinute)) {
			return parseDuration(value, DurationFormat.ElapsedMinute) * 1.0d;
		} else if (matches(cleanValue, DurationFormat.Hour)) {
			return parseDuration(value, DurationFormat.Hour) * 60.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedHour)) {
			return parseDuration(value, DurationFormat.ElapsedHour) * 60.0d;
		} else if (matches(cleanValue, DurationFormat.EstimatedHour)) {
			return parseDuration(value, DurationFormat.EstimatedHour) * 60.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedEstimatedHour)) {
			return parseDuration(value, DurationFormat.ElapsedEstimatedHour) * 60.0d;
		} else if (matches(cleanValue, DurationFormat.Day)) {
			// Days are working days: with an 8-hour workday, "2d" becomes 2 * 8 / 24 of a calendar
			// day, times 1440, which is 960 minutes or 57600 seconds.
			return convertFromWorkDay(parseDuration(value, DurationFormat.Day)) * 60.0d * 24.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedDay)) {
			return convertFromWorkDay(parseDuration(value, DurationFormat.ElapsedDay)) * 60.0d * 24.0d;
		} else if (matches(cleanValue, DurationFormat.EstimatedDay)) {
			return convertFromWorkDay(parseDuration(value, DurationFormat.EstimatedDay)) * 60.0d * 24.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedEstimatedDay)) {
			return convertFromWorkDay(parseDuration(value, DurationFormat.ElapsedEstimatedDay)) * 60.0d * 24.0d;
		} else if (matches(cleanValue, DurationFormat.Null)) {
			// We don't have any knowledge about what the default duration should be, assume days
			return parseDuration(value, DurationFormat.Null) * 60.0d * 24.0d;
		} else if (matches(cleanValue, DurationFormat.None)) {
			// there should be no time, but just in case
			return parseDuration(value, DurationFormat.None) * 60.0d * 24.0d;
		} else if (matches(cleanValue, DurationFormat.Week)) {
			// Weeks use the working-week hours: with 40 hours, "1w" becomes 40 / 168 of a calendar
			// week, times 10080, which is 2400 minutes.
			return convertFromWorkWeek(parseDuration(value, DurationFormat.Week)) * 60.0d * 24.0d * 7.0d;
		} else if (matches(cleanValue, DurationFormat.EstimatedWeek)) {
			return convertFromWorkWeek(parseDuration(value, DurationFormat.EstimatedWeek)) * 60.0d * 24.0d * 7.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedEstimatedWeek)) {
			return convertFromWorkWeek(parseDuration(value, DurationFormat.ElapsedEstimatedWeek)) * 60.0d * 24.0d * 7.0d;
		} else if (matches(cleanValue, DurationFormat.Month)) {
			// Months count as 30 calendar days and are not scaled by working hours.
			return parseDuration(value, DurationFormat.Month) * 60.0d * 24.0d * 30.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedMonth)) {
			return parseDuration(value, DurationFormat.ElapsedMonth) * 60.0d * 24.0d * 30.0d;
		} else if (matches(cleanValue, DurationFormat.EstimatedMonth)) {
			return parseDuration(value, DurationFormat.EstimatedMonth) * 60.0d * 24.0d * 30.0d;
		} else if (matches(cleanValue, DurationFormat.ElapsedEstimatedMonth)) {
			return parseDuration(value, DurationFormat.ElapsedEstimatedMonth) * 60.0d * 24.0d * 30.0d;
		} else {
			// Reached by any string with no recognized unit, or with a sign, spaces or a leading
			// dot, since the pattern allows none of these.
			throw new IllegalArgumentException("Unrecognized duration format:" + value);
		}
	}

	/**
	 * String.matches needs the whole string to match, so "5mo" does not match the "m" unit; the
	 * "?" in estimated units is escaped so it is matched literally.
	 */
	private boolean matches(String value, DurationFormat format) {
		return value.matches("[\\d]+(\\.[\\d]+)?" + format.getUnit().replace("?", "\\?"));
	}

	/**
	 * Drops the unit suffix by its length, then parses the rest as a double.
	 */
	private Double parseDuration(String value, DurationFormat format) {
		return Double.parseDouble(value.substring(0, value.length() - format.getUnit().length()).replace(",", ""));
	}

	/**
	 * Converts from work days into "fractional" days.
	 */
	private double convertFromWorkDay(double workingDays) {
		// The working-day hours are read from the repository schema on every conversion.
		double hoursInWorkDay = ProjectServerRepositorySchema.getWorkdayHoursChecked(repository);
		return ((workingDays * hoursInWorkDay) / 24.0d);
	}

	/**
	 * Converts from working weeks into "fractional" weeks
	 */
	private double convertFromWorkWeek(double workingWeeks) {
		double hoursInWorkWeek = ProjectServerRepositorySchema.getWorkweekHoursChecked(repository);
		return ((workingWeeks * hoursInWorkWeek) / (7.0d * 24.0d));
	}
}
