/*
 * Abstract base for one custom field value, keyed by a numeric field id and a type string that
 * mirrors the json type field. Subclasses decide whether the payload is a single value, a list, or
 * either one. getFieldValue returns null unless a subclass overrides it, and setFieldValues is the
 * hook for replacing a list payload.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class CodeBeamerV3FieldValue {

	@SerializedName("fieldId")
	private int fieldId;

	@SerializedName("type")
	private String type;

	protected CodeBeamerV3FieldValue() {
	}

	/**
	 * @return the fieldId
	 */
	public int getFieldId() {
		return fieldId;
	}

	/**
	 * @return type same as the json type field.
	 */
	public String getType() {
		return type;
	}

	public CodeBeamerV3FieldValue(int fieldId, String type) {
		this.fieldId = fieldId;
		this.type = type;
	}

	public abstract @Nullable Object getValue();

	public abstract @Nullable List<Object> getValues();

	public @Nullable Object getFieldValue() {
		return null;
	}

	public abstract void setFieldValues(List<Object> values) throws ConnectorException;
}
