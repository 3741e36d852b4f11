/*
 * Exposes the results list of an assignments collection response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import java.util.List;

public class AssignmentsResponse extends ODataResponses<AssignmentWithResource> {

	public List<AssignmentWithResource> getAssignments() {
		return this.getData().getResults();
	}

}
