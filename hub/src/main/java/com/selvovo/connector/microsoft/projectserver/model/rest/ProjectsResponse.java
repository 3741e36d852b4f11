/*
 * Exposes the results list of a projects collection response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import java.util.List;

public class ProjectsResponse extends ODataResponses<ProjectServerRestProject> {

	public List<ProjectServerRestProject> getProjects() {
		return this.getData().getResults();
	}

}
