package com.selvovo.connector.whitehat.sentinel.model;

/**
 * The description of a DAST vulnerability: the text of its class and any text put before it for this site.
 */
public class SentinelDastDescription {

	/**
	 * This is null when the server leaves the property out.
	 */
	private String description;

	private String descriptionPrepend;

	public String getDescription() {
		return description;
	}

	public String getDescriptionPrepend() {
		return descriptionPrepend;
	}
}
