package com.selvovo.connector.jama.rest;

/**
 * A marker interface that identifies a class which can be returned by a JamaPaginatedResponse object.
 */
public interface JamaRestPageVisitorResult {
	// no methods, this is a marker for objects which can be returned from a 
	// paginated Jama response
}
