/*
 * Holds one selectable option parsed by Gson, keyed by "id" and by "selection_value" or "name".
 * Both getters throw NullPointerException when their value is absent.
 */
package com.selvovo.connector.bmc.remedy.rest.model.post1808;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestSelectionValue {
	@SerializedName(value = "id")
	@Nullable
	private String selectionId;
	@SerializedName(value = "selection_value", alternate = { "name" })
	@Nullable
	private String selectionValue;

	protected String getSelectionValue() {
		return checkNotNull(selectionValue);
	}

	protected String getId() {
		return checkNotNull(selectionId);
	}

}
