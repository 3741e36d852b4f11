/*
 * Immutable pair of a path and a file name, stored as given without null checks.
 */
package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RestFile {

	private final String path;
	private final String filename;

	public RestFile(String path, String filename) {
		this.path = path;
		this.filename = filename;
	}

	public @Nullable String getPath() {
		return path;
	}

	public @Nullable String getFilename() {
		return filename;
	}

}
