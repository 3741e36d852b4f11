/*
 * Wraps a list of projects; getProjects returns an immutable copy, or an empty collection when the
 * list was never set.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRiseProjects {
	private List<IRiseProject> projects;

	@NonNull
	public Collection<IRiseProject> getProjects() {
		if (this.projects != null) {
			return ImmutableList.copyOf(this.projects);
		} else {
			return ImmutableList.of();
		}
	}
}
