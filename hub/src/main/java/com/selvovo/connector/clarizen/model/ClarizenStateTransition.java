/*
 * Request body moving one item to a new state, sending the id inside a one-element "ids" array.
 */
package com.selvovo.connector.clarizen.model;

import com.google.gson.annotations.SerializedName;

public class ClarizenStateTransition {

	@SerializedName("ids")
	private final String[] ids = new String[1];

	@SerializedName("state")
	private final String state;

	public ClarizenStateTransition(String id, String state) {
		this.ids[0] = id;
		this.state = state;
	}
}
