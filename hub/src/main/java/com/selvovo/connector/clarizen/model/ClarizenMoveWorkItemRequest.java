/*
 * Request body for moving a work item, sent as "applyOn" and "targetParent".
 */
package com.selvovo.connector.clarizen.model;

import com.google.gson.annotations.SerializedName;

public class ClarizenMoveWorkItemRequest {

	@SerializedName("applyOn")
	private final String item;

	@SerializedName("targetParent")
	private final String parent;

	public ClarizenMoveWorkItemRequest(String item, String parent) {
		this.item = item;
		this.parent = parent;
	}

}
