package com.selvovo.artifacts;

/**
 * Kinds of search that the hub knows how to use, whatever connector offers them.
 */
public enum StandardSearchType {
	/** Finds all artifacts of a collection (project, type, ...). */
	COLLECTION,
	/** Finds an artifact by its formatted ID. */
	FORMATTED_ID
}
