/*
 * Supplies project options from Blueprint's paged project list, read with the projects
 * Content-range prefix into project list pages.
 */
package com.selvovo.connector.blueprint.options;

import com.selvovo.connector.blueprint.BlueprintUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintProject;

public class BlueprintListProjects extends
		BlueprintListPagedNamedObjects<BlueprintProject.ProjectList, BlueprintProject> {

	@Override
	protected String getUrl() {
		return new BlueprintUrlBuilder().toProjectListUrl();
	}

	@Override
	protected String getContentRangeHeaderPrefix() {
		return "projects";
	}

	@Override
	protected Class<BlueprintProject.ProjectList> getPayloadClass() {
		return BlueprintProject.ProjectList.class;
	}

}
