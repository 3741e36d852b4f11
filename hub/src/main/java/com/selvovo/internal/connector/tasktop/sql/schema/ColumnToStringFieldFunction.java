/*
 * Maps character SQL columns to string fields with line breaks. The maximum length is the column
 * size, counted in UTF-8 bytes. A column whose name passes the summary, description, status or
 * severity check in SqlSchema is also mapped to that template. The checks run in that order, so
 * the first match wins. Other columns get no template.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Charsets;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

public class ColumnToStringFieldFunction extends ColumnToFieldFunction {

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(SqlColumn column) {
		StringFieldBuilder builder = Fields.newStringField()
		// TODO Distinguish between lines and text
				.withLineBreaks();

		applyMaxLength(builder, column);

		applyStringFieldTemplate(builder, column);

		return builder;
	}

	protected void applyMaxLength(StringFieldBuilder builder, SqlColumn column) {
		builder.maxLengthInBytes(column.getSize(), Charsets.UTF_8);
	}

	private void applyStringFieldTemplate(StringFieldBuilder builder, SqlColumn column) {
		if (SqlSchema.isSummaryField(column.getColumnName())) {
			builder.mapsTo(ArtifactFields.SUMMARY);
		} else if (SqlSchema.isDescriptionField(column.getColumnName())) {
			builder.mapsTo(ArtifactFields.DESCRIPTION);
		} else if (SqlSchema.isStatusField(column.getColumnName())) {
			builder.mapsTo(SqlFields.STATUS);
		} else if (SqlSchema.isSeverityField(column.getColumnName())) {
			builder.mapsTo(SqlFields.SEVERITY);
		}

	}
}
