/*
 * Builds date fields for QaSymphony fields of type Date, choosing constraints from the item type
 * and the field's original name. A defect's system Target Date gets the general minimum date and
 * is required if non-empty; planned start and end test run dates map to templates that must stay
 * ordered, start before end; every other date field only gets the general minimum date.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyDateFieldConverter extends QaSymphonyFieldConverter {

	/**
	 * The default minimum date in QaSymphony.
	 */
	public static final String QASYMPHONY_MIN_DATE = "1700-01-01T00:00:00Z";

	/**
	 * The default minimum date needed for the StartDate field.
	 */
	public static final String QASYMPHONY_MIN_START_DATE = "2018-03-09T00:00:00+00:00";

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		return "Date".equals(field.getType());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		DateFieldBuilder builder = Fields.newDateField();

		final @Nullable String originalName = field.getOriginalName();
		// A default Dates instance is made on each call to parse the minimum-date constants.
		Dates dates = Dates.newDatesBuilder().create();

		if (isDefectTargetDate(typeId, field, originalName)) {
			return builder.requiredIfNonEmpty().minValue(dates.parse(QASYMPHONY_MIN_DATE));
		}

		if (isPlannedTestDate(originalName)) {
			return setPlannedTestProperties(builder, originalName, dates);
		}

		return builder.minValue(dates.parse(QASYMPHONY_MIN_DATE));
	}

	private boolean isDefectTargetDate(String typeId, QaSymphonyField field, @Nullable String originalName) {
		return QaSymphonyTypeIds.isDefect(typeId) && field.isSystemField()
				&& "Target Date".equals(originalName);
	}

	private boolean isPlannedTestDate(@Nullable String originalName) {
		return "PlannedStartTestRun".equals(originalName) || "PlannedEndTestRun".equals(originalName);
	}

	private DateFieldBuilder setPlannedTestProperties(DateFieldBuilder builder,
			@Nullable String originalName,
			Dates dates) {
		// The end-date calls act on the builder itself, which is returned below, so this branch
		// and the start branch both yield the configured builder.
		if ("PlannedEndTestRun".equals(originalName)) {
			builder.mapsTo(QaSymphonyFieldTemplates.PLANNED_END_DATE)
					.after(QaSymphonyFieldTemplates.PLANNED_START_DATE).minValue(dates.parse(QASYMPHONY_MIN_DATE))
					.requiredIfNonEmpty();
		} else if ("PlannedStartTestRun".equals(originalName)) {
			// Start dates get the later QASYMPHONY_MIN_START_DATE floor instead of
			// QASYMPHONY_MIN_DATE, while end dates keep the general floor.
			return builder.mapsTo(QaSymphonyFieldTemplates.PLANNED_START_DATE)
					.before(QaSymphonyFieldTemplates.PLANNED_END_DATE)
					.minValue(dates.parse(QASYMPHONY_MIN_START_DATE)).requiredIfNonEmpty();
		}

		// Reached for the end date, and for any other name, which then gets no constraints from
		// this method.
		return builder;
	}
}
