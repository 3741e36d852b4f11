package com.selvovo.services.rest.model;

/**
 * A feature controlled by the license, and whether the current license grants it.
 */
public class RestLicensedFeature {

	private final String id;
	private final String label;
	private final boolean licensed;

	/**
	 * All three values are final and set only here.
	 */
	public RestLicensedFeature(String id, String label, boolean licensed) {
		this.id = id;
		this.label = label;
		this.licensed = licensed;
	}
}
