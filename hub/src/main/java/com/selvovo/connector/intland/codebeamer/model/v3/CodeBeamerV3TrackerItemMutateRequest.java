/*
 * Base for v3 tracker item create and update bodies that adds one fixed extra field value to
 * whatever values the caller supplies.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class CodeBeamerV3TrackerItemMutateRequest {

	/**
	 * The fixed value goes after all the caller's values. The result is immutable, and the builder
	 * rejects null elements.
	 */
	protected List<CodeBeamerV3FieldValue> includeDescriptionFormat(List<CodeBeamerV3FieldValue> values) {
        return ImmutableList.<CodeBeamerV3FieldValue> builder().addAll(values).add(getFieldValuesIncludingDescriptionFormat()).build();
	}

    private CodeBeamerV3FieldValue getFieldValuesIncludingDescriptionFormat() {
        return new CodeBeamerV3FieldValueWithObject(84, "TextFieldValue", "Wiki");
    }
}
