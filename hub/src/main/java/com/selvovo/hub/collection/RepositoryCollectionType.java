/*
 * Kinds of repository collection; a new builder defaults to WORK_ITEM.
 */
package com.selvovo.hub.collection;

public enum RepositoryCollectionType {
	WORK_ITEM,

	CONTAINER,

	OUTBOUND;
}
