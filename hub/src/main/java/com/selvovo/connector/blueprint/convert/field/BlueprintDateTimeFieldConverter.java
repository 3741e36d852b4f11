/*
 * Builds a date-time field for the two Date properties named "Created On" and "Last Edited On". It
 * maps them to the framework's created and modified fields. A given bound is parsed with a full
 * timestamp pattern; a missing bound falls back to a fixed date.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.blueprint.BlueprintUtils;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

import java.util.Date;

public class BlueprintDateTimeFieldConverter extends BlueprintFieldConverter<Date, DateTimeFieldBuilder> {

	/**
	 * Matches exact labels only, case-sensitive; the date-only converter also calls this to
	 * exclude these names.
	 */
	public static boolean hasDatetimePrecision(String fieldLabel) {
		return fieldLabel.equals("Created On") || fieldLabel.equals("Last Edited On");
	}

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		String propertyName = property.getName();
		if (propertyName != null) {
			return "Date".equals(property.getType()) && hasDatetimePrecision(propertyName);
		}
		return false;
	}

	@Override
	protected DateTimeFieldBuilder createFieldBuilder(BlueprintPropertyMetadata property) {
		DateTimeFieldBuilder builder = Fields.newDateTimeField();

		// mapsTo ties the field to the standard created or modified field. A name outside these
		// two would stay unmapped, though canConvert admits only these two.
		if ("Created On".equals(property.getName())) {
			builder.mapsTo(ArtifactFields.CREATED);
		} else if ("Last Edited On".equals(property.getName())) {
			builder.mapsTo(ArtifactFields.MODIFIED);
		}

		String maxValue = property.getMaxValue();
		String minValue = property.getMinValue();

		// Fixed bounds are used when no range is defined in the field.
		// 9999-12-31 00:00:00 GMT
		builder.maxValue(maxValue != null ? parseDate(maxValue) : new Date(253402214400000L));
		// 1900-01-01 00:00:00 GMT
		builder.minValue(minValue != null ? parseDate(minValue) : new Date(-2208988800000L));

		return builder;
	}

	private Date parseDate(String dateValue) {
		return BlueprintUtils.parseDate(dateValue, "yyyy-MM-dd'T'HH:mm:ss.SSSZ'Z'");
	}

}
