/*
 * Models a workflow transition response: the transition reference, the item with the transition's
 * changes applied, the schema for its fields, and a permission map. The getters return the fields
 * as parsed, so each can be null when its key was missing.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CodeBeamerTransition {

	@SerializedName(value = "transition")
	private CodeBeamerObject transitionDefinition;

	@SerializedName(value = "item")
	private CodeBeamerItemUpdateRequest updatedItem;

	@SerializedName(value = "type")
	private CodeBeamerSchemaResponse transitionSchema;

	@SerializedName(value = "permissions")
	private Map<String, Object> permissions;

	public CodeBeamerObject getDefinition() {
		return transitionDefinition;
	}

	/**
	 * The item is typed as CodeBeamerItemUpdateRequest, so its attributes can be changed with
	 * setAttribute.
	 */
	public CodeBeamerItemUpdateRequest getItemWithTransitionChanges() {
		return updatedItem;
	}

	public CodeBeamerSchemaResponse getSchema() {
		return transitionSchema;
	}

	public Map<String, Object> getSchemaPermissions() {
		return permissions;
	}

}
