/*
 * Case priority read from TestRail, converted to a ValueWithLabel that carries the id and name
 * plus the numeric order as a string property.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents test case priority.
 * 
 */
public class TestRailPriority implements ValueWithLabels.ToValueWithLabel {

	private String id;

	private long priority;

	private String name;

	@Nullable
	public String getId() {
		return id;
	}

	public long getPriority() {
		return priority;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// The order is stored as text under priorityOrder, so priority 2 becomes "2"; a priority
		// missing from the JSON gives "0", since the field is a primitive long.
		return ValueWithLabel.builder().id(this.id).label(this.name).property("priorityOrder", String.valueOf(priority))
				.create();
	}

}
