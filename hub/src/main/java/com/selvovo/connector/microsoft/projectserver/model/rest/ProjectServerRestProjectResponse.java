/*
 * Exposes the single project in a project response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

public class ProjectServerRestProjectResponse extends ODataResponse<ProjectServerRestProject> {
	public ProjectServerRestProject getProject() {
		return getData();
	}
}
