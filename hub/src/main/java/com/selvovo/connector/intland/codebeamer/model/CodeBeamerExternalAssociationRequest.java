/*
 * Outgoing request body that links an item to an external URL; Gson writes the final fields under
 * the keys "from", "url" and "type". There are no getters, so the values are only seen in
 * serialisation and toString.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * A request used when creating associations from CodeBeamer Items holding external URL references.
 *
 */
public class CodeBeamerExternalAssociationRequest {

	@SerializedName("from")
	private final String fromUri;

	@SerializedName("url")
	private final String externalUrl;

	@SerializedName("type")
	private final String associationTypeUri;

	/**
	 * The argument order is from, type, url, which is not the field order; swapping the two
	 * strings would send the link as the type.
	 */
	@NonNullByDefault
	public CodeBeamerExternalAssociationRequest(String fromUri, String associationTypeUri, String externalUrl) {
		this.fromUri = fromUri;
		this.associationTypeUri = associationTypeUri;
		this.externalUrl = externalUrl;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("fromUri", fromUri).add("associationTypeUri", associationTypeUri).add("externalUrl",
				externalUrl).toString();
	}
}
