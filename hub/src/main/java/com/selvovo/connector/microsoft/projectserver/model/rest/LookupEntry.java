/*
 * Gson-mapped lookup table entry that turns itself into a selectable option value.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Collections;

import org.eclipse.jdt.annotation.NonNull;

public class LookupEntry implements ValueWithLabels.ToValueWithLabel {

	/**
	 * Key under which the internal name is attached as an extra property of the option.
	 */
	public static final String LOOKUP_ENTRY_INTERNAL_NAME = "InternalName";

	@SerializedName("Id")
	private String id;

	@SerializedName("InternalName")
	private String internalName;

	@SerializedName("Value")
	private String value;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Id becomes the option id, Value the label, and InternalName travels in the property map.
		return ValueWithLabel.create(id, value, Collections.singletonMap(LOOKUP_ENTRY_INTERNAL_NAME, internalName));
	}

}
