package com.selvovo.artifacts.rest;

/**
 * The HTTP methods of REST calls.
 */
public enum HttpMethod {
	/**
	 * ResponseProcessor reads HEAD responses as having no payload.
	 */
	GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS
}
