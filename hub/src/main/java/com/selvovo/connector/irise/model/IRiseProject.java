/*
 * Holds a project's id and path, each returned as stored and possibly null.
 */
package com.selvovo.connector.irise.model;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseProject {
	private String projectId;
	private String path;

	@Nullable
	public String getId() {
		return this.projectId;
	}

	@Nullable
	public String getPath() {
		return this.path;
	}
}
