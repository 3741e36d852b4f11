/*
 * Contract for converters: canConvert tests a Tosca type attribute, and convert returns its field
 * or null.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

import org.eclipse.jdt.annotation.Nullable;

public interface ToscaFieldConverter {
	boolean canConvert(ToscaTypeAttribute attribute);

	@Nullable
	Field<?> convert(ToscaTypeAttribute attribute);
}
