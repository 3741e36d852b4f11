/*
 * Declares how the Tosca attribute named UniqueId becomes a test-step field: a required, read-only
 * string mapped to the generic test step id.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

public final class ToscaTestStepUniqueIdFieldConverter extends ToscaAbstractFieldConverter {

	@Override
	public boolean canConvert(ToscaTypeAttribute attribute) {
		return "UniqueId".equals(attribute.getName());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
		// Dot and slash are declared illegal characters for this id value.
		return Fields.newStringField().mapsTo(TestStepFields.ID).illegalCharacters("./").required().readOnly();
	}

}
