package com.selvovo.artifacts.rest;

/**
 * Sees every request of a client just before it is sent, after the request processor; authenticators use it to
 * add their credentials (headers, cookies, query parameters).
 */
public abstract class RestCallInterceptor {

	/**
	 * Called once per request, after the request processor and the payload entity, and before the
	 * default Accept header is added.
	 */
	public void interceptRequest(RestRequest request) {
		// nothing by default
	}
}
