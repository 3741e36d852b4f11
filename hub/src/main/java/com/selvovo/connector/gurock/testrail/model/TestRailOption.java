/*
 * Select box option read from TestRail with an id and name, converted to the platform's
 * ValueWithLabel with the id as value and the name as label.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents select box options such as the test case types and statuses.
 * 
 */
public class TestRailOption implements ValueWithLabels.ToValueWithLabel {

	/**
	 * With no SerializedName, Gson maps the JSON keys id and name by field name.
	 */
	private String id;

	private String name;

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(this.id, this.name);
	}

}
