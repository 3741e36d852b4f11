/*
 * Collects the paged results of every response it is given into one list, in arrival order.
 * getResults returns that live list rather than a copy, so later pages still change a list the
 * caller already holds.
 */
package com.selvovo.connector.jama.rest;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;

import java.util.ArrayList;
import java.util.List;

public class JamaRestPageVisitor<T extends JamaPaginatedResponse<S>, S extends JamaRestPageVisitorResult>
		extends PageVisitor<T> {

	private final List<S> resultsList = new ArrayList<>();

	@Override
	public void acceptResponse(T response) {

		resultsList.addAll(response.getPagedResults());

	}

	public List<S> getResults() {
		return resultsList;
	}

}
