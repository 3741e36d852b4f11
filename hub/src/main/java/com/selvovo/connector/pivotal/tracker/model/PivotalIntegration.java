/*
 * Adds a base URL to the shared id and name, and exposes all three as a ValueWithLabel with the
 * URL under "baseUrl".
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalIntegration extends PivotalBasicObject {
	@SerializedName("base_url")
	private String baseUrl;

	@Nullable
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("baseUrl", baseUrl);
		// checkNotNull throws NullPointerException when id or name is missing; a null baseUrl is
		// still stored, since HashMap accepts null values.
		return ValueWithLabel.create(Preconditions.checkNotNull(getId()), Preconditions.checkNotNull(getName()),
				attributes);
	}

}
