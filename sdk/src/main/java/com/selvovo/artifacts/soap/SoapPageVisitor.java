package com.selvovo.artifacts.soap;

/**
 * Receives the pages of a paged SOAP call one by one, as they are fetched.
 */
public abstract class SoapPageVisitor<T> {

	/**
	 * This is called once per page, in order, before the strategy decides whether another page
	 * follows.
	 */
	public abstract void acceptResponse(T response);
}
