/*
 * Provides entity-side converters from Project Server values: a JSON date string to Date, a date
 * string to a time-based Revision, and epoch milliseconds to Date. Both Date converters strip the
 * time of day when the field's precision constraint is DAYS. All three share the static helpers,
 * and each passes its injected repository to the date adapter and to the time remover.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.microsoft.projectserver.rest.ProjectServerJsonDateAdapter;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerDateConverters {

	static class StringToDateConverter implements ToEntityValueConverter<String, Date> {
		@Inject
		private ArtifactRepository repository;

		@Override
		public @Nullable
		Date toEntityValue(Entity entity, Field<Date> field, String value) {
			// The parsed date may be null, and it is passed on to the truncation step unchanged in
			// that case.
			Date date = toDate(value, repository);
			return removeTimeIfDateField(date, field, repository);
		}
	}

	static class StringToRevisionConverter implements ToEntityValueConverter<String, Revision> {
		@Inject
		private ArtifactRepository repository;

		@Override
		public @Nullable
		Revision toEntityValue(Entity entity, Field<Revision> field, String value) {
			// A Revision needs a date, so a string the adapter cannot turn into a date fails here
			// with NullPointerException.
			return Revision.timeBased(Preconditions.checkNotNull(toDate(value, repository)));
		}
	}

	static class LongToDateConverter implements ToEntityValueConverter<Long, Date> {
		@Inject
		private ArtifactRepository repository;

		@Override
		public @Nullable
		Date toEntityValue(Entity entity, Field<Date> field, Long value) {
			// The Long is taken as milliseconds since the epoch, which is what the Date
			// constructor expects.
			Date date = new Date(value);
			return removeTimeIfDateField(date, field, repository);
		}
	}

	private static @Nullable
	Date toDate(String value, ArtifactRepository repository) {
		return new ProjectServerJsonDateAdapter(repository).deserialize(value);
	}

	private static @Nullable
	Date removeTimeIfDateField(@Nullable Date date, Field<Date> field, ArtifactRepository repository) {
		return isDateField(field) ? new ProjectServerTimeComponentRemover(repository).removeTime(date) : date;
	}

	/**
	 * Both checks must pass: a field with no precision constraint, or with a precision other than
	 * DAYS, keeps its time of day.
	 */
	private static boolean isDateField(Field<Date> field) {
		return field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION)
				&& TimeUnit.DAYS.equals(field.getConstraints()
						.getConfiguration(DateTimeFieldConstraints.PRECISION)
						.getPrecision());
	}

	/**
	 * Only the nested converters and static helpers are used, so the holder class is never
	 * instantiated.
	 */
	private ProjectServerDateConverters() {
		super();
	}
}
