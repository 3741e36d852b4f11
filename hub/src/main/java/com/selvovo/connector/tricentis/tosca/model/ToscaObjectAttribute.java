/*
 * Holds one name/value pair, mapped by Gson from the JSON properties "Name" and "Value". Both
 * getters throw a ConnectorException when their field is null, so a partly filled attribute fails
 * on read, not on creation.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ToscaObjectAttribute {
	/**
	 * Gson leaves this null when the JSON object has no "Name" property.
	 */
	@SerializedName("Name")
	private @Nullable String name;

	@SerializedName("Value")
	private @Nullable String value;

	@NonNull
	public String getName() {
		// The explicit check replaces the NullPointerException from checkNotNull with a
		// ConnectorException naming the missing field.
		if (name == null) {
			throw new ConnectorException("Could not retrieve " + ToscaObjectAttribute.class.getSimpleName()
					+ // $NON-NLS-1$
					" name field because its value is null");
		}
		return Preconditions.checkNotNull(name);
	}

	@NonNull
	public String getValue() {
		if (value == null) {
			throw new ConnectorException("Could not retrieve " + ToscaObjectAttribute.class.getSimpleName()
					+ // $NON-NLS-1$
					" value field because its value is null");
		}
		return Preconditions.checkNotNull(value);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
