/*
 * Parses and formats list values written as "[a,b,c]", with subclasses supplying how one element
 * converts to and from its string form.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class QaSymphonyMultiValueConverter<T> {

	public List<T> toEntityValue(Entity entity, Field<List<T>> field, String value) {
		List<T> result = new ArrayList<>();

		// Input without both brackets yields an empty list, and "[]" does too; "[12, 34]" splits
		// into "12" and " 34", each trimmed before conversion.
		if (value.startsWith("[") && value.endsWith("]")) {
			Splitter.on(',').omitEmptyStrings().split(value.substring(1, value.length() - 1))
					.forEach(id -> result.add(convertToTypeValue(entity, field, id.trim())));
		}

		return result;
	}

	String toModelValue(List<T> value) {
		// An empty list gives "[]", and IDs 12 and 34 give "[12,34]" with no spaces.
		String ids = Joiner.on(',').join(value.stream().map(this::convertToString).collect(Collectors.toList()));
		return MessageFormat.format("[{0}]", ids);
	}

	protected abstract T convertToTypeValue(Entity entity, Field<List<T>> field, String value);

	protected abstract String convertToString(T value);

}
