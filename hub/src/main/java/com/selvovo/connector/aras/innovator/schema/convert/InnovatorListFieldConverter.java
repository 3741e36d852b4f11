/*
 * Converts list-typed Innovator fields that name a data source, plus the string-typed state field,
 * into value-with-label fields. Each builder carries the field's filter-list flag as a property,
 * and fields named priority, solution, severity or state are mapped to the matching common
 * artifact fields.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorField;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;
import com.selvovo.connector.aras.innovator.schema.InnovatorSchemaRetriever;

public class InnovatorListFieldConverter implements InnovatorFieldConverter<ValueWithLabel> {

	@Override
	public boolean canConvert(InnovatorField field) {
		// The state field qualifies even though its type is string and it need not name any list.
		return isStatus(field) || (field.isListType() && field.getDataSource() != null);
	}

	private boolean isStatus(InnovatorField field) {
		return field.isDataType("string") && "state".equals(field.getName());
	}

	@Override
	public FieldBuilder<ValueWithLabel, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		ValueWithLabelFieldBuilder builder = managedFields.newValueWithLabelField();
		setProperties(field, builder);
		setFieldMappings(field, builder);
		return builder;
	}

	private void setProperties(InnovatorField field, ValueWithLabelFieldBuilder builder) {
		builder.property(InnovatorFieldProperties.IS_FILTER_LIST, field.isFilterList());
	}

	private void setFieldMappings(InnovatorField field, ValueWithLabelFieldBuilder builder) {
		// Names are checked in order and at most one mapping applies; solution maps to the
		// resolution field.
		if ("priority".equals(field.getName())) {
			builder.mapsTo(ArtifactFields.PRIORITY);
		} else if ("solution".equals(field.getName())) {
			builder.mapsTo(ArtifactFields.RESOLUTION);
		} else if ("severity".equals(field.getName())) {
			builder.mapsTo(ArtifactFields.SEVERITY);
		} else if (isStatus(field)) {
			builder.mapsTo(ArtifactFields.STATUS);
			// The status mapping also makes the field depend on the item type field.
			builder.dependsOn(InnovatorSchemaRetriever.TYPE);
		}
	}

}
