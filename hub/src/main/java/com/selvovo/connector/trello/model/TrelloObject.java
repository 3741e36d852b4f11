/*
 * Gson-mapped base for Trello records that carry an id and a name, letting any such record turn
 * itself into a value-with-label option.
 */
package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class TrelloObject implements ValueWithLabels.ToValueWithLabel {
	@SerializedName("id")
	protected String id;

	@SerializedName("name")
	protected String name;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// The id is passed as the value and the name as the label.
		return ValueWithLabel.create(id, name);
	}

	public String getId() {
		return id;
	}

}
