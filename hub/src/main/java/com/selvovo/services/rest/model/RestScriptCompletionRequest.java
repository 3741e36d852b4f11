/*
 * Mutable holder for one line string, which is null until setLine is called.
 */
package com.selvovo.services.rest.model;

import javax.annotation.Nullable;

public class RestScriptCompletionRequest {

	private String line;

	public void setLine(String line) {
		this.line = line;
	}

	@Nullable
	public String getLine() {
		return line;
	}

}
