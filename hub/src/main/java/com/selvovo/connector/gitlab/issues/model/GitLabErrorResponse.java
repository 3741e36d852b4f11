package com.selvovo.connector.gitlab.issues.model;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabErrorResponse {
	/**
	 * Either field may be absent, depending on the error shape GitLab returns.
	 */
	@Nullable
	private String error;

	@Nullable
	private Object message;

	/**
	 * Note that the method should return <tt>Object</tt> and not <tt>String</tt>, as the response might also be an
	 * array.
	 * 
	 * @return the provided error response message
	 */
	@Nullable
	public Object getMessage() {
		return message;
	}

	@Nullable
	public String getError() {
		return error;
	}
}
