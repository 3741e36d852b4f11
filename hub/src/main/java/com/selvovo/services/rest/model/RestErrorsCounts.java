/*
 * Immutable pair of a total count and an allEntitiesHash value, both plain ints stored as given
 * without checks.
 */
package com.selvovo.services.rest.model;

public class RestErrorsCounts {

	private final int total;
	private final int allEntitiesHash;

	public RestErrorsCounts(int total, int allEntitiesHash) {
		this.total = total;
		this.allEntitiesHash = allEntitiesHash;
	}

	public int getTotal() {
		return total;
	}

	public int getAllEntitiesHash() {
		return allEntitiesHash;
	}
}
