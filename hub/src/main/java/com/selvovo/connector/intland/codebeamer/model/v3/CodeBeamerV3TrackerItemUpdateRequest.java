/*
 * Serialized by Gson as the body of a v3 tracker item update. Both constructors pass fieldValues
 * through includeDescriptionFormat, so the sent list always ends with the inherited extra value.
 * tableValues is sent only when the caller supplies a non-empty list.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3TrackerItemUpdateRequest extends CodeBeamerV3TrackerItemMutateRequest {

    @SerializedName("fieldValues")
    private final List<CodeBeamerV3FieldValue> fieldValues;

    @SerializedName("tableValues")
    @Nullable
    private List<CodeBeamerV3FieldValue> tableValues;

	public CodeBeamerV3TrackerItemUpdateRequest(List<CodeBeamerV3FieldValue> fieldValues) {
		// tableValues stays null here. With Gson's default settings a null field is left out of
		// the JSON.
		this.fieldValues = includeDescriptionFormat(fieldValues);
	}

	public CodeBeamerV3TrackerItemUpdateRequest(List<CodeBeamerV3FieldValue> fieldValues, List<CodeBeamerV3FieldValue> tableValues) {
        this.fieldValues = includeDescriptionFormat(fieldValues);
        // An empty list becomes null so the "tableValues" key is dropped, not sent as []. For
        // example, passing List.of() produces a body with only "fieldValues".
        this.tableValues = tableValues.isEmpty() ? null : tableValues;
    }

    @Override
    public String toString() {
        // The label "values" in this debug text differs from the JSON key "fieldValues".
        return MoreObjects.toStringHelper(this).add("values", fieldValues)
                .add("tableValues", tableValues)
                .toString();
    }
}
