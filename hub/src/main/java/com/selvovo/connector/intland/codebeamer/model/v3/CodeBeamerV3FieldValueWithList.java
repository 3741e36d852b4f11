/*
 * Field value built to send a list payload, either object references or table rows of field
 * values. getValue always returns null, and getFieldValue returns the list itself.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3FieldValueWithList extends CodeBeamerV3FieldValue {
	@SerializedName("values")
	private @Nullable List<Object> values;

	public CodeBeamerV3FieldValueWithList(int fieldId, String type, List<CodeBeamerV3Object> values) {
		super(fieldId, type);
		this.values = ImmutableList.copyOf(values);
	}

	/**
	 * The parameters come in a different order from the other constructor because both List
	 * parameter types erase to List and would otherwise clash.
	 */
	public CodeBeamerV3FieldValueWithList(List<List<CodeBeamerV3FieldValue>> tableValues, int fieldId, String type) {
		super(fieldId, type);
		this.values = ImmutableList.copyOf(tableValues);
	}

	@Override
	public @Nullable Object getValue() {
		return null;
	}

	@Override
	public @Nullable List<Object> getValues() {
		return values;
	}

	@Override
	public @Nullable Object getFieldValue() {
		return values;
	}

	@Override
	public void setFieldValues(List<Object> values) {
		this.values = ImmutableList.copyOf(values);
	}
}
