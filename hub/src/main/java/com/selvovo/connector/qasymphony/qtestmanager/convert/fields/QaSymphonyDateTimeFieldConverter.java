/*
 * Builds date-time fields for QaSymphony fields of type DateTime, each with the same minimum date
 * as date fields. On defect system fields, SubmittedDateDefect becomes read-only and Closed Date
 * maps to the COMPLETED artifact field, required if non-empty.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

public class QaSymphonyDateTimeFieldConverter extends QaSymphonyFieldConverter {

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		return "DateTime".equals(field.getType());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		DateTimeFieldBuilder builder = Fields.newDateTimeField();
		// The minimum is set before the defect checks, so the special cases keep it as well.
		builder.minValue(Dates.newDatesBuilder().create().parse(QaSymphonyDateFieldConverter.QASYMPHONY_MIN_DATE));

		if (QaSymphonyTypeIds.isDefect(typeId) && field.isSystemField()) {
			final String originalName = field.getOriginalName();
			if ("SubmittedDateDefect".equals(originalName)) {
				builder.readOnly();
			} else if ("Closed Date".equals(originalName)) {
				builder.mapsTo(ArtifactFields.COMPLETED);
				builder.requiredIfNonEmpty();
			}
		}

		return builder;
	}

}
