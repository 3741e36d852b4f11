/*
 * References an object by uri and name, optionally tied to a project; the project may be null and
 * is shown in toString next to uri and name.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerTypeReference extends CodeBeamerObject {

	private final CodeBeamerProject project;

	public CodeBeamerTypeReference(String uri, String name, @Nullable CodeBeamerProject project) {
		super(uri, name);
		this.project = project;
	}

	public @Nullable CodeBeamerProject getProject() {
		return project;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("uri", getUri()).add("name", getName()).add("project", project)
				.toString();
	}

}
