/*
 * Exposes the results list of a lookup entries collection response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import java.util.List;

public class LookupEntriesResponse extends ODataResponses<LookupEntry> {

	public List<LookupEntry> getLookupEntries() {
		return this.getData().getResults();
	}

}
