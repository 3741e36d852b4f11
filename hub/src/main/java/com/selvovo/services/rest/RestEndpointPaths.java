/*
 * Holds shared REST path constants and cannot be instantiated.
 */
package com.selvovo.services.rest;

public class RestEndpointPaths {

	public static final String HUB_DETAILS = "/api/details";
	public static final String USER_MANAGEMENT = "/api/user-management";

	private RestEndpointPaths() {
	}

}
