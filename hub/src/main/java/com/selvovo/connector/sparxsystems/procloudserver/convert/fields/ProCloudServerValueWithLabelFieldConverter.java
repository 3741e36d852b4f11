/*
 * Builds value-with-label field builders for string-typed fields that offer a list of allowed
 * values, mapping status and priority fields to the standard fields.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceElement;

public class ProCloudServerValueWithLabelFieldConverter extends ProCloudServerFieldConverter {

	@Override
	protected boolean canConvert(ProCloudServerFieldAttributes field) {
		ProCloudServerResourceElement valueType = field.getValueType();
		// This is the same type test as the string converter's, but with allowed values required,
		// so the two never both match on this test.
		return valueType != null && "http://www.w3.org/2001/XMLSchema#string".equals(valueType.getType())
				&& !field.getAllowedValues().isEmpty();
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ProCloudServerFieldAttributes field) {
		ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField();
		// Fields that are neither status nor priority get no mapping.
		if (field.isStatusField()) {
			builder.mapsTo(ArtifactFields.STATUS);
		}
		if (field.isPriorityField()) {
			builder.mapsTo(ArtifactFields.PRIORITY);
		}
		return builder;
	}
}
