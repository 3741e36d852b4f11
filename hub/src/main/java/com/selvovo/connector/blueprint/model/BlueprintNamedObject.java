/*
 * Shared base for Blueprint objects with a numeric id and a name; it also extends the status
 * response, so these replies can carry a message and result code.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BlueprintNamedObject extends BlueprintStatusResponse implements ValueWithLabels.ToValueWithLabel {

	@SerializedName("Id")
	private long id;
	@SerializedName("Name")
	private String name;

	public BlueprintNamedObject() {

	}

	protected BlueprintNamedObject(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(String.valueOf(id), name);
	}
}
