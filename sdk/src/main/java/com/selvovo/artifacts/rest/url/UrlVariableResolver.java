package com.selvovo.artifacts.rest.url;

/**
 * Computes the value of a named URL template variable ({@code {#name}}) from the operation's entity.
 */
public abstract class UrlVariableResolver {

	/**
	 * Whether the result is percent-encoded depends on requiresEncoding.
	 */
	public abstract String resolve(EntityContext context);

	/**
	 * Whether the value must be percent-encoded; false for values that are already URL fragments (e.g. a path with
	 * slashes, or a query part).
	 */
	public boolean requiresEncoding() {
		return true;
	}
}
