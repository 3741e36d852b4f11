/*
 * Gathers the projects from every page of a paged project search into one list, which is read with
 * getProjects once paging is done.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerProject;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerProjectSearchResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to collect {@link CodeBeamerProject} results.
 * 
 */
public class CodeBeamerProjectSearchResponseVisitor extends PageVisitor<CodeBeamerProjectSearchResponse> {
	private final List<CodeBeamerProject> projects = new ArrayList<CodeBeamerProject>();

	@Override
	public void acceptResponse(CodeBeamerProjectSearchResponse response) {
		List<CodeBeamerProject> responseProjects = response.getProjects();
		if (!responseProjects.isEmpty()) {
			projects.addAll(responseProjects);
		}
	}

	public List<CodeBeamerProject> getProjects() {
		// Returns an immutable copy, so the caller's list does not change if more pages are
		// accepted afterwards.
		return ImmutableList.copyOf(projects);
	}

}
