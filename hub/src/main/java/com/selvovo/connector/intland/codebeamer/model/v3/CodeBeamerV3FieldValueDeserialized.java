/*
 * Field value as it arrives from json, where either value or values may be present.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3FieldValueDeserialized extends CodeBeamerV3FieldValue {

	@SerializedName("value")
	private @Nullable Object value;

	@SerializedName("values")
	private @Nullable List<Object> values;

	@Override
	public @Nullable Object getValue() {
		return value;
	}

	@Override
	public @Nullable List<Object> getValues() {
		return values;
	}

	@Override
	public @Nullable Object getFieldValue() {
		// A present value wins over values: with value "Open" and values [a, b] this returns
		// "Open". The result is null only when both are absent.
		if (value != null) {
			return value;
		} else if (values != null) {
			return values;
		}
		return null;
	}

	@Override
	public void setFieldValues(List<Object> values) {
		// Only values changes here, so a non-null value still takes precedence in getFieldValue.
		this.values = ImmutableList.copyOf(values);
	}
}
