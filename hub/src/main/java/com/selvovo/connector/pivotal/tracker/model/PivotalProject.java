/*
 * Adds a point scale to the shared id and name, and exposes them as a ValueWithLabel with the
 * scale under "pointScale".
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalProject extends PivotalBasicObject {
	@SerializedName("point_scale")
	private String pointScale;

	@Nullable
	public String getPointScale() {
		return pointScale;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("pointScale", pointScale);
		// Fails with NullPointerException if id or name is missing; a null point scale is stored
		// as is.
		return ValueWithLabel.create(Preconditions.checkNotNull(getId()), Preconditions.checkNotNull(getName()),
				attributes);
	}

}
