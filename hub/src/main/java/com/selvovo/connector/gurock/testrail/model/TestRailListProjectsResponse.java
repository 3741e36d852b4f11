/*
 * Gson model of one page of the TestRail project list; links come from the base class, and a
 * missing projects array reads as empty.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestRailListProjectsResponse extends TestRailPaginatedResponse {

	@SerializedName("projects")
	private TestRailProject[] projects;

	public List<TestRailProject> getProjects() {
		return this.projects == null ? Collections.<TestRailProject> emptyList() : Arrays.asList(this.projects);
	}

}
