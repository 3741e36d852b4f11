/*
 * Immutable REST response carrying one suggested DDL string, which must not be null.
 */
package com.selvovo.hub.datastream.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

public class RestSuggestedDdl {

	private final String ddl;

	public RestSuggestedDdl(String ddl) {
		super();
		this.ddl = checkNotNull(ddl);
	}

	public String getDdl() {
		return ddl;
	}
}
