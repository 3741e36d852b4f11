/*
 * Identity and label string pair with no null checks. toString prints both fields and shows "null"
 * for a missing one, for example RestStandardOptionTag(identity=a, label=null).
 */
package com.selvovo.services.rest.model;

public class RestStandardOptionTag {

	private String identity;
	private String label;

	public RestStandardOptionTag(String identity, String label) {
		super();
		this.identity = identity;
		this.label = label;
	}

	public String getIdentity() {
		return identity;
	}

	public String getLabel() {
		return label;
	}

	public String toString() {
		return "RestStandardOptionTag(identity=" + this.getIdentity() + ", label=" + this.getLabel() + ")";
	}
}
