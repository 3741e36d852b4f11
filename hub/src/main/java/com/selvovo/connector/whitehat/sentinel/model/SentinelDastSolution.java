package com.selvovo.connector.whitehat.sentinel.model;

/**
 * The solution of a DAST vulnerability: the text of its class and any text put before it for this site.
 */
public class SentinelDastSolution {

	/**
	 * This is null when the server leaves the property out.
	 */
	private String solution;

	private String solutionPrepend;

	public String getSolution() {
		return solution;
	}

	public String getSolutionPrepend() {
		return solutionPrepend;
	}
}
