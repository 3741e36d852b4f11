/*
 * Guava function that turns a lookup into a value-label pair keyed by its id as text. For example,
 * id 42 named High becomes value 42 with label High. A null lookup yields null, and a null name
 * throws.
 */
package com.selvovo.connector.jama.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaBasicObject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaLookupToValueWithLabel implements Function<JamaBasicObject, ValueWithLabel> {

	@Override
	@Nullable
	public ValueWithLabel apply(@Nullable JamaBasicObject lookup) {
		return lookup == null ? null : ValueWithLabel.create(String.valueOf(lookup.getId()),
				Preconditions.checkNotNull(lookup.getName()));
	}
}
