/*
 * Converts ResultAggregationMode attributes into a read-only value-with-label field that maps to
 * the result aggregation mode template and depends on ToscaFields.TYPE.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaResultAggregationFieldConverter extends ToscaAbstractFieldConverter {

	/**
	 * Matches on the type only, so an attribute of any name with this type is accepted.
	 */
	@Override
	public boolean canConvert(ToscaTypeAttribute attribute) {
		return "ResultAggregationMode".equals(attribute.getType());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
		return Fields.newValueWithLabelField().mapsTo(ToscaFieldTemplates.RESULT_AGGREGATION_MODE)
				.dependsOn(ToscaFields.TYPE).readOnly();
	}
}
