/*
 * Immutable holder for a single abort comment string, which is read back through its getter.
 */
package com.selvovo.connector.xebialabs.xlrelease.model;

public class XlReleaseAbortComment {
	private final String abortComment;

	public XlReleaseAbortComment(String abortComment) {
		this.abortComment = abortComment;
	}

	public String getAbortComment() {
		return abortComment;
	}
}
