/*
 * Outgoing request body that links two items; Gson writes the final fields under the keys "from",
 * "to" and "type". There are no getters, so the values are only read during serialisation and in
 * toString.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * A request used when creating associations between Codebeamer items.
 *
 */
public class CodeBeamerInternalAssociationRequest {

	@SerializedName("from")
	private final String fromUri;

	@SerializedName("to")
	private final String toUri;

	@SerializedName("type")
	private final String associationTypeUri;

	/**
	 * The arguments run from, type, to, not in field order, so callers must give the type URI
	 * second.
	 */
	@NonNullByDefault
	public CodeBeamerInternalAssociationRequest(String fromUri, String associationTypeUri, String toUri) {
		this.fromUri = fromUri;
		this.toUri = toUri;
		this.associationTypeUri = associationTypeUri;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("fromUri", fromUri).add("toUri", toUri).add("associationTypeUri", associationTypeUri).toString();
	}
}
