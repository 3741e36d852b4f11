/*
 * Holds the Predecessors results of a task; the getter never returns null.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ProjectServerPredecessors {
	@SerializedName("results")
	private List<ProjectServerPredecessor> results;

	/**
	 * An absent list gives an empty list; otherwise an immutable copy is returned.
	 */
	@NonNull
	public List<ProjectServerPredecessor> getResults() {
		if (results == null) {
			return ImmutableList.of();
		}
		return ImmutableList.copyOf(results);
	}
}
