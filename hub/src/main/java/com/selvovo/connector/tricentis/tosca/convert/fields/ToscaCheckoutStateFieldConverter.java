/*
 * Maps CheckOutState attributes to a value-with-label field tied to the CHECK_OUT_STATE template
 * and dependent on TYPE. The field is always read-only, whatever the attribute says.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaCheckoutStateFieldConverter extends ToscaAbstractFieldConverter {

	@Override
	public boolean canConvert(ToscaTypeAttribute attribute) {
		return "CheckOutState".equals(attribute.getType()); //$NON-NLS-1$
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
		return Fields.newValueWithLabelField().mapsTo(ToscaFieldTemplates.CHECK_OUT_STATE).dependsOn(ToscaFields.TYPE)
				.readOnly();
	}

}
