/*
 * Builds date-time fields for the "date" and "date_time" types, each with a fixed lower bound. The
 * remote names last_modified, closed_on and creation_time map to the standard modified, completed
 * and created fields.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaDatetimeConverter extends HpNgaFieldConverter {

	/**
	 * Lower bound for every date field; the negative millisecond count lies before the epoch.
	 */
	private static final Date MINIMUM_DATE = new Date(-2208988800000L);

	@Override
	boolean canConvert(HpNgaSchemaField schemaField) {
		String fieldType = schemaField.getFieldType();
		return "date".equals(fieldType)
				|| "date_time".equals(fieldType);
	}

	@Override
	@Nullable
	DateTimeFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField,
			boolean isCreation,
			List<String> entitiesWithNameField) {
		DateTimeFieldBuilder builder = managedFields.newDateTimeField().minValue(MINIMUM_DATE);
		// Any other name is left unmapped and keeps only the lower bound.
		switch (schemaField.getName()) {
		case "last_modified":
			builder.mapsTo(ArtifactFields.MODIFIED);
			break;
		case "closed_on":
			builder.mapsTo(ArtifactFields.COMPLETED);
			break;
		case "creation_time":
			builder.mapsTo(ArtifactFields.CREATED);
			break;
		default: // do nothing
		}

		return builder;
	}
}
