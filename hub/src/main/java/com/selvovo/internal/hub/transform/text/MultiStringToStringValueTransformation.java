/*
 * Joins a list of strings into one comma-separated string.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiStringToStringValueTransformation extends AbstractValueTransformation<List<String>, String> {

	@Inject
	MultiStringToStringValueTransformation() {
		super("strings-to-string", "Strings to String", ValueType.createMultiValueType(String.class),
				ValueType.create(String.class));
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable List<String> values) throws ValidationException {
		// A list holding only null or blank entries is not caught here; it joins to an empty
		// string instead of null.
		if (values == null || values.isEmpty()) {
			return null;
		}
		// Null and whitespace-only entries are skipped, but kept entries are not trimmed. For
		// example, a, a blank entry, and " b" join to "a,  b".
		return values.stream().filter(value -> value != null && !value.trim().isEmpty())
				.collect(Collectors.joining(", "));
	}

}
