/*
 * Builds schema fields for "TextBoxDate" fields. Names in a fixed list of system timestamps become
 * read-only date-time fields, and the created, updated and resolved ones are mapped to standard
 * artifact fields. Every other field becomes a date field with a lower bound. The actual and
 * estimated start/finish pairs are also mapped to shared templates and ordered against each other.
 */
package com.selvovo.connector.smartbear.qacomplete.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.smartbear.qacomplete.convert.QaCompleteValueConversionConfigurator;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QaCompleteDateFieldConverter extends QaCompleteFieldConverter {

	private static final String FIELD_TYPE_TEXT_BOX_DATE = "TextBoxDate";

	private static final List<String> READ_ONLY_DATETIME_FIELDS = ImmutableList.of("DateCreated", "DateUpdated",
			"DateOpened", "DateResolved", "DateClosed", "DateLastEscalated", "LastRunDate");

	public static final String EMPTY_DATETIME_STRING = "0001-01-01T00:00:00.0000000";

	// Minimum qacomplete date
	private static final Date MIN_DATE = QaCompleteValueConversionConfigurator.parseDate("1753-01-01", "yyyy-MM-dd");

	@Override
	protected boolean canConvert(QaCompleteField field) {
		return field.getFieldType().equals(FIELD_TYPE_TEXT_BOX_DATE);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaCompleteField field, RepositoryState state, String artifactType) {
		// This check comes first, so listed timestamps never get the minimum date or the pair
		// constraints below.
		if (READ_ONLY_DATETIME_FIELDS.contains(field.getName())) {
			return handleReadOnlyDateTimes(field);
		}
		DateFieldBuilder builder = Fields.newDateField();
		// Only the actual start/finish pair is marked volatile. Each end of a pair refers to its
		// partner template, so finish must fall after start.
		if ("ActFinish".equals(field.getName())) {
			builder = builder.volatility(Volatility.VOLATILE).mapsTo(QaCompleteFieldTemplates.ACTUAL_FINISH)
					.after(QaCompleteFieldTemplates.ACTUAL_START);
		} else if ("ActStart".equals(field.getName())) {
			builder = builder.volatility(Volatility.VOLATILE).mapsTo(QaCompleteFieldTemplates.ACTUAL_START)
					.before(QaCompleteFieldTemplates.ACTUAL_FINISH);
		} else if ("EstFinish".equals(field.getName())) {
			builder = builder.mapsTo(QaCompleteFieldTemplates.ESTIMATED_FINISH).after(
					QaCompleteFieldTemplates.ESTIMATED_START);
		} else if ("EstStart".equals(field.getName())) {
			builder = builder.mapsTo(QaCompleteFieldTemplates.ESTIMATED_START).before(
					QaCompleteFieldTemplates.ESTIMATED_FINISH);
		}
		// Every editable date field, paired or not, gets the lower bound parsed once at class load
		// from "1753-01-01".
		return builder.minValue(MIN_DATE);
	}

	private FieldBuilder<?, ?> handleReadOnlyDateTimes(QaCompleteField field) {
		DateTimeFieldBuilder dateTimeFieldBuilder = Fields.newDateTimeField().readOnly();
		// The match uses endsWith. "DateOpened", "DateClosed", "DateLastEscalated" and
		// "LastRunDate" therefore stay read-only but get no mapping.
		if (field.getName().endsWith("DateCreated")) {
			dateTimeFieldBuilder.mapsTo(ArtifactFields.CREATED);
		} else if (field.getName().endsWith("DateUpdated")) {
			// Modified times are limited to whole seconds, so a value such as 10:15:30.456 is
			// treated as 10:15:30.
			dateTimeFieldBuilder.mapsTo(ArtifactFields.MODIFIED).constrainPrecision(TimeUnit.SECONDS);
		} else if (field.getName().endsWith("DateResolved")) {
			dateTimeFieldBuilder.mapsTo(ArtifactFields.COMPLETED);
		}
		return dateTimeFieldBuilder;
	}
}
