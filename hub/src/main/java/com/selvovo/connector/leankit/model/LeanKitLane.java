/*
 * Lane with an id, a display name and an optional parent lane id. toValueWithLabel uses the id as
 * the value and the name as the label, and a null parentLaneId is accepted and returned unchanged.
 */
package com.selvovo.connector.leankit.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitLane implements ValueWithLabels.ToValueWithLabel {

	private final String id;

	private final String name;

	@Nullable
	private final String parentLaneId;

	public LeanKitLane(String id, String name, @Nullable String parentLaneId) {
		this.id = id;
		this.name = name;
		this.parentLaneId = parentLaneId;
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, name);
	}

	@Nullable
	public String getParentLaneId() {
		return this.parentLaneId;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
}
