package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a new tracker item: its field values, followed by the wiki description format.
 */
public class CodeBeamerV3TrackerItemCreationRequest extends CodeBeamerV3TrackerItemMutateRequest {

	@SerializedName("customFields")
	private final List<CodeBeamerV3FieldValue> customFields;

	public CodeBeamerV3TrackerItemCreationRequest(List<CodeBeamerV3FieldValue> customFields) {
		// Stores the list that includeDescriptionFormat returns for the given values, so every
		// creation request carries the description format.
		this.customFields = includeDescriptionFormat(customFields);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("values", customFields).toString();
	}
}
