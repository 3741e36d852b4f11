/*
 * Enumerates two state transition types, SCRIPT and GRAPH, with no extra data.
 */
package com.selvovo.services.rest.model;

public enum RestStateTransitionType {
	SCRIPT,
	GRAPH
}
