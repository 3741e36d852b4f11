/*
 * Maps ExecutionResult attributes onto the shared STATUS field as a value-with-label field that
 * depends on TYPE. It is read-only only when the attribute is.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaExecutionResultFieldConverter extends ToscaAbstractFieldConverter {

	@Override
	public boolean canConvert(ToscaTypeAttribute attribute) {
		return "ExecutionResult".equals(attribute.getType()); //$NON-NLS-1$
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS).dependsOn(ToscaFields.TYPE);
	}

}
