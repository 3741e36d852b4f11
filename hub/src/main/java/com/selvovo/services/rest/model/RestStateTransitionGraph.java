/*
 * Mutable holder for a list of graph edges. It keeps the caller's own list reference, and edges is
 * null until setEdges is called.
 */
package com.selvovo.services.rest.model;

import java.util.List;

public class RestStateTransitionGraph {

	private List<RestStateTransitionGraphEdge> edges;

	public void setEdges(List<RestStateTransitionGraphEdge> edges) {
		this.edges = edges;
	}

	public List<RestStateTransitionGraphEdge> getEdges() {
		return edges;
	}

}
