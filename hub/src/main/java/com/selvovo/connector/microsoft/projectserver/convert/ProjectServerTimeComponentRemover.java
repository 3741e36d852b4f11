package com.selvovo.connector.microsoft.projectserver.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.ProjectServerConstants;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Responsible for removing the time component from a timestamp, and taking
 * the timezone into consideration.
 */
public class ProjectServerTimeComponentRemover {

	/**
	 * Zone whose calendar day decides the result; the output midnight is always in UTC.
	 */
	private final TimeZone timeZone;

	/**
	 * Computes the expected time zone using the SPI's repository and delegates
	 * to {@link #ProjectServerTimeComponentRemover(TimeZone)}
	 */
	public ProjectServerTimeComponentRemover(ArtifactRepository repository) {
		// The repository's TIMEZONE attribute must be a ValueWithLabel whose id is a time zone id;
		// getAttributeChecked and the cast fail otherwise.
		this(TimeZone.getTimeZone(repository.getAttributeChecked(ProjectServerRepositorySchema.TIMEZONE).getId()));
	}

	/**
	 * @param timeZone
	 *            the time zone to use.
	 * @see #removeTime(Date)
	 */
	public ProjectServerTimeComponentRemover(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Sets the time component of the given date to 00:00:00.0.
	 * <p>
	 * This method will <em>shift</em> the <code>date</code> from the configured
	 * time zone to the Project Server timezone (see
	 * {@link ProjectServerConstants#TIME_ZONE_UTC}).
	 * </p>
	 */
	public @Nullable Date removeTime(@Nullable Date date) {
		return date == null ? null : removeTimeChecked(date);
	}

	/**
	 * Sets the time component of the given date to 00:00:00.
	 * <p>
	 * This method will <em>shift</em> the <code>date</code> from the configured
	 * time zone to the Project Server timezone (see
	 * {@link ProjectServerConstants#TIME_ZONE_UTC}).
	 * </p>
	 */
	public Date removeTimeChecked(Date date) {
		Preconditions.checkNotNull(date);
		// Read year, month and day in the configured zone first. An instant that is already the
		// next day in a zone ahead of UTC, but still the previous day in UTC, yields midnight UTC
		// of the later day.
		Calendar timeInTimestampTimezone = Calendar.getInstance(timeZone);
		timeInTimestampTimezone.setTime(date);

		Calendar dateInProjectServerTimeZone = Calendar.getInstance(ProjectServerConstants.TIME_ZONE_UTC);
		// Only year, month and day are copied; the current time of day on this calendar is then
		// cleared field by field.
		dateInProjectServerTimeZone.set(timeInTimestampTimezone.get(Calendar.YEAR),
				timeInTimestampTimezone.get(Calendar.MONTH), timeInTimestampTimezone.get(Calendar.DAY_OF_MONTH));
		dateInProjectServerTimeZone.set(Calendar.MILLISECOND, 0);
		dateInProjectServerTimeZone.set(Calendar.SECOND, 0);
		dateInProjectServerTimeZone.set(Calendar.MINUTE, 0);
		dateInProjectServerTimeZone.set(Calendar.HOUR_OF_DAY, 0);

		return dateInProjectServerTimeZone.getTime();
	}
}
