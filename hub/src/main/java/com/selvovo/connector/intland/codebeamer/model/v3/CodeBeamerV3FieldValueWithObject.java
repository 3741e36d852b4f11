/*
 * Field value carrying a single, possibly null object; value is final, getValue and getFieldValue
 * both return it, and getValues always returns null.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3FieldValueWithObject extends CodeBeamerV3FieldValue {

	@SerializedName("value")
	private final @Nullable Object value;

	/**
	 * The value is stored as given, without copying or conversion.
	 */
	public CodeBeamerV3FieldValueWithObject(int fieldId, String type, @Nullable Object value) {
		super(fieldId, type);
		this.value = value;
	}

	@Override
	public @Nullable Object getValue() {
		return value;
	}

	@Override
	public @Nullable Object getFieldValue() {
		return value;
	}

	@Override
	public @Nullable List<Object> getValues() {
		return null;
	}

	@Override
	public void setFieldValues(List<Object> values) throws ConnectorException {

	}
}
