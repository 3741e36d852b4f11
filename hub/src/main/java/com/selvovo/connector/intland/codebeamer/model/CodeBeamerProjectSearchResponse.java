/*
 * A page of project search results on top of the shared paging counters.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerProjectSearchResponse extends CodeBeamerPagedResponse {
	@SerializedName("projects")
	private List<CodeBeamerProject> projects;

	/**
	 * A null projects field yields an empty list. Otherwise it returns an immutable copy, which
	 * ImmutableList.copyOf rejects with NullPointerException if the list holds a null element.
	 */
	@NonNull
	public List<CodeBeamerProject> getProjects() {
		return projects == null ? ImmutableList.<CodeBeamerProject> of() : ImmutableList.copyOf(projects);
	}

	/**
	 * Builds its own helper with the paging fields in the same order the parent uses, then adds
	 * the projects.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("page", getPage())
				.add("size", getSize())
				.add("total", getTotal())
				.add("projects", projects)
				.toString();
	}
}
