/*
 * Body for creating a tracker item: the target tracker, a fixed description format, and the
 * remaining field values as a map marked DynamicAttributes.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNullByDefault;

public class CodeBeamerTrackerItemCreationRequest {

	@SerializedName("tracker")
	private final CodeBeamerTypeReference typeReference;

	@SerializedName("descFormat")
	private final String descriptionFormat = "Wiki";

	@DynamicAttributes
	private final Map<String, Object> dynamicAttributes;

	@NonNullByDefault
	public CodeBeamerTrackerItemCreationRequest(CodeBeamerTypeReference typeReference,
			Map<String, Object> dynamicAttributes) {
		this.typeReference = typeReference;
		// Copies into an ImmutableMap so later changes to the caller's map do not alter the
		// request. The copy throws NullPointerException if any key or value is null, so unset
		// fields must be left out rather than set to null.
		this.dynamicAttributes = ImmutableMap.copyOf(dynamicAttributes);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("descriptionFormat", descriptionFormat)
				.add("typeReference", typeReference)
				.add("dynamicAttributes", dynamicAttributes)
				.toString();
	}

}
