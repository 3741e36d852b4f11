package com.selvovo.artifacts.rest.data;

/**
 * Receives the pages of a paged request one by one, as they are fetched.
 */
public abstract class PageVisitor<T> {

	public abstract void acceptResponse(T response);
}
