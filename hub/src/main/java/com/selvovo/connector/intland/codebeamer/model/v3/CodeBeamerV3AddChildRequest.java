/*
 * Immutable request body holding only the id of an item to add as a child.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

public class CodeBeamerV3AddChildRequest {
	private final String id;

	public CodeBeamerV3AddChildRequest(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
