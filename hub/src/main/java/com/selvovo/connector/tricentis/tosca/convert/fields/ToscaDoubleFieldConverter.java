/*
 * Turns attributes of type "Double" into double fields; label, identity and read-only handling
 * come from the abstract converter.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

public class ToscaDoubleFieldConverter extends ToscaAbstractFieldConverter {

	@Override
	public boolean canConvert(ToscaTypeAttribute attribute) {
		return "Double".equals(attribute.getType()); //$NON-NLS-1$
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
		return Fields.newDoubleField();
	}

}
