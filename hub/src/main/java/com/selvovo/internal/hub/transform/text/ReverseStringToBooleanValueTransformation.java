/*
 * Maps a Boolean back to the whole set of strings that StringToBooleanValueTransformation accepts
 * for that value, returned as a list.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

class ReverseStringToBooleanValueTransformation extends AbstractValueTransformation<Boolean, List<String>> {

	ReverseStringToBooleanValueTransformation() {
		super("reverse-string-to-boolean", "Reverse String to Boolean", ValueType.create(Boolean.class),
				ValueType.<String> createMultiValueType(String.class));
	}

	@Override
	@Nullable
	public List<String> transform(ValueTransformationContext context, @Nullable Boolean value)
			throws ValidationException {
		if (value == null) {
			// Null maps to an empty list rather than null.
			return ImmutableList.of();
		}
		// The full matching set is returned, not one representative string, and the list keeps the
		// set's iteration order.
		Set<String> returnValue = value ? StringToBooleanValueTransformation.trueValues
				: StringToBooleanValueTransformation.falseValues;

		return ImmutableList.copyOf(returnValue);
	}

}
