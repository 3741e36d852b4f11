package com.selvovo.services.rest.model;

import java.util.List;

/**
 * Represents a predicate based on an artifact data used to filter an artifact in a collection, combined with a list of
 * field flows that should occur if the filter is true.
 *
 */
public class RestConditionalFieldFlowList {
	/**
	 * None of these fields is checked for null, and the list is stored without a copy.
	 */
	private final RestArtifactFilterPredicate predicate;
	private final List<RestFieldFlow> fieldFlow;

	private final String name;

	/**
	 * Constructor
	 * 
	 * @param predicate
	 *            predicate based on an artifact data used to filter an artifact in a collection
	 * @param fieldFlow
	 *            field flows that should occur if the predicate is true.
	 * @param name
	 *            name of the pair
	 */
	public RestConditionalFieldFlowList(RestArtifactFilterPredicate predicate, List<RestFieldFlow> fieldFlow,

			String name) {
		super();
		this.predicate = predicate;
		this.fieldFlow = fieldFlow;
		this.name = name;
	}

	/**
	 * @return predicate based on an artifact data used to filter an artifact in a collection
	 */
	public RestArtifactFilterPredicate getArtifactFilterPredicate() {
		return predicate;
	}

	/**
	 * @return field flows that should occur if the predicate is true.
	 */
	public List<RestFieldFlow> getFieldFlow() {
		return fieldFlow;
	}

	/**
	 *
	 * @return name of the pair
	 */
	public String getName() {
		return name;
	}

}
