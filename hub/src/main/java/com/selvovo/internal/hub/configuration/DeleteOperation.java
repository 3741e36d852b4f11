/*
 * Marker subtype of WriteOperation that adds no methods of its own.
 */
package com.selvovo.internal.hub.configuration;

interface DeleteOperation extends WriteOperation {
	
}
