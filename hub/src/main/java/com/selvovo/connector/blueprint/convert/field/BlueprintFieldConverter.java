/*
 * Template for turning property metadata into a schema field. Subclasses decide whether they apply
 * and supply a typed builder. createField then adds identity, label, and the read-only and
 * required flags before building.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

public abstract class BlueprintFieldConverter<V, S extends FieldBuilder<V, S>> {

	public Field<V> createField(BlueprintPropertyMetadata property) {
		FieldBuilder<V, S> builder = createFieldBuilder(property);

		// The numeric id becomes the field identity as text, so 42 gives "42".
		builder.identity(Long.toString(property.getId()));
		// A property without a name fails here with NullPointerException.
		builder.label(Preconditions.checkNotNull(property.getName()));

		if (property.isReadOnly()) {
			builder.readOnly();
		}

		if (property.isRequired()) {
			builder.required();
		}

		return builder.create();
	}

	protected abstract boolean canConvert(BlueprintPropertyMetadata property);

	protected abstract FieldBuilder<V, S> createFieldBuilder(BlueprintPropertyMetadata property);
}
