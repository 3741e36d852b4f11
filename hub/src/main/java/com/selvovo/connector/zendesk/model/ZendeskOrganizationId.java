package com.selvovo.connector.zendesk.model;

import com.google.common.base.Preconditions;

/** Adaptor class for passing around an organization id as a typed value */
public class ZendeskOrganizationId {
	/**
	 * Held as a primitive, so the null check in the constructor is the only way a value reaches
	 * it.
	 */
	private final long id;

	public ZendeskOrganizationId(Long id) {
		// A null id fails with IllegalArgumentException instead of a NullPointerException on
		// unboxing.
		Preconditions.checkArgument(id != null, "Organization ID cannot be null");
		this.id = id;
	}

	public long get() {
		return id;
	}
}
