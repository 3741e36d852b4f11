/*
 * Common conversion for Tosca type attributes into schema fields. The subclass supplies a typed
 * builder. This class then sets the label and identity from the attribute name, marks the field
 * read-only when the attribute is, and creates it. An attribute without a name is logged and
 * yields null instead of a field.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ToscaAbstractFieldConverter implements ToscaFieldConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ToscaAbstractFieldConverter.class);

	@Override
	public @Nullable Field<?> convert(ToscaTypeAttribute attribute) {
		FieldBuilder<?, ?> fieldBuilder = createFieldBuilder(attribute);

		if (!setLabelAndIdentity(fieldBuilder, attribute)) {
			return null;
		}

		if (attribute.isReadOnly()) {
			fieldBuilder.readOnly();
		}

		return fieldBuilder.create();
	}

	protected abstract FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute);

	/**
	 * The label is always the raw name. Only the identity of an attribute named "Revision" becomes
	 * "AttributeRevision".
	 */
	protected boolean setLabelAndIdentity(FieldBuilder<?, ?> fieldBuilder, ToscaTypeAttribute attribute) {
		String name = attribute.getName();
		if (name == null) {
			LOGGER.info("Could not set label and identity because attribute name value is null");
			return false;
		}

		fieldBuilder.label(name);
		if ("Revision".equals(name)) { //$NON-NLS-1$
			fieldBuilder.identity("AttributeRevision"); //$NON-NLS-1$
		} else {
			fieldBuilder.identity(name);
		}
		return true;
	}
}
