/*
 * Builds date-time fields from SharePoint DateTime fields or any field with DATE_TIME output type,
 * then adjusts them by property name. DueDate and TaskDueDate map to the common due field, an
 * optional StartDate becomes volatile when empty, and every field gets a lower bound that depends
 * on whether it is calculated.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.util.Date;

public class SharePointDateFieldConverter extends SharePointFieldConverter {
	public static final long SHAREPOINT_MIN_DATE = -2208988800000L;

	private static final long SHAREPOINT_CALCULATED_MIN_DATE = -2209132800000L;

	@Override
	protected boolean canConvert(final OData data) {

		return "DateTime".equals(data.getTypeAsString()) || data.getOutputType().equals(OData.OutputType.DATE_TIME);
	}

	@Override
	protected FieldBuilder< ? , ? > createFieldBuilder(final OData data) {
		DateTimeFieldBuilder builder = Fields.newDateTimeField();
		updateBuilderProperties(data, builder);
		return builder;
	}

	void updateBuilderProperties(final OData data, DateTimeFieldBuilder builder) {
		if ("DueDate".equals(data.getEntityPropertyName()) || "TaskDueDate".equals(data.getEntityPropertyName())) {
			builder.mapsTo(ArtifactFields.DUE);
		}
		// A required StartDate keeps its default volatility; only the optional one is marked.
		if (!data.isRequired() && "StartDate".equals(data.getEntityPropertyName())) {
			builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}

		// The calculated bound lies 144,000,000 ms before SHAREPOINT_MIN_DATE, which all other
		// fields get.
		if (isCalculated(data)) {
			builder.minValue(new Date(SHAREPOINT_CALCULATED_MIN_DATE));
		} else {
			builder.minValue(new Date(SHAREPOINT_MIN_DATE));
		}
	}

}
