/*
 * Contract for one kind of field: canConvert decides whether a converter handles an Innovator
 * field, and createFieldBuilder then returns a builder obtained from the given ManagedFields.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

public interface InnovatorFieldConverter<T> {

	boolean canConvert(InnovatorField field);

	FieldBuilder<T, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields);
}
