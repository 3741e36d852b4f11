/*
 * Base for value transformations whose copy is made by passing the instance itself to
 * ValueTransformationBuilder.of.
 */
package com.selvovo.hub.transform;

import com.selvovo.hub.type.ValueType;

public abstract class AbstractValueTransformation<S, T> extends ValueTransformation<S, T> {

	protected AbstractValueTransformation(String id, String label, ValueType<S> sourceType, ValueType<T> targetType) {
		super(id, label, sourceType, targetType);
	}

	@Override
	public ValueTransformationBuilder<?, S, T> copy() {
		return ValueTransformationBuilder.of(this);
	}

}
