package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Builder for a {@link StateTransitionGraph}, to change the edges (and their contents) in a graph.
 */
public class StateTransitionGraphBuilder {
	/**
	 * The edge list is never null: both constructors set it and edges() rejects null.
	 */
	private List<StateTransitionGraphEdge> edges = ImmutableList.of();

	/**
	 * Construct a default builder, with no configured edges
	 */
	StateTransitionGraphBuilder() {
		edges = ImmutableList.of();
	}

	/**
	 * Construct a new builder based on the passed graph.
	 * @param originalTransitionGraph to base the builder on, such that it already defines transitions from the graph.
	 */
	StateTransitionGraphBuilder(StateTransitionGraph originalTransitionGraph) {
		// Copies the graph's edges so later changes to the original list do not reach this
		// builder.
		edges = ImmutableList.copyOf(originalTransitionGraph.getEdges());
	}

	/**
	 * Get the edges of the graph.
	 */
	public List<StateTransitionGraphEdge> getEdges() {
		return edges;
	}

	/**
	 * Set the edges of the graph.
	 * @param edges defining the graph, not null.
	 */
	public StateTransitionGraphBuilder edges(List<StateTransitionGraphEdge> edges) {
		Preconditions.checkNotNull(edges, "Must provide edges");
		// The list is stored as passed, not copied, so later changes by the caller show up here.
		this.edges = edges;
		return this;
	}

	/**
	 * Create a new {@link StateTransitionGraph} based on the current configuration of the builder.
	 */
	public StateTransitionGraph create() {
		return new StateTransitionGraph(this);
	}

	/**
	 * Validate the contents of the edges, as well as the edges of the graph.
	 * @return a new, detached {@link ValidationStatus}
	 */
	public ValidationStatus validate() {
		ValidationStatus validationStatus = new ValidationStatus();

		getEdges().stream().forEach(edge -> validationStatus.merge(edge.validate()));
		// Runs after per-edge checks, so parallel-edge errors follow the edge errors in the merged
		// status.
		validationStatus.merge(valildateNoParallelEdges());

		return validationStatus;
	}

	/**
	 * Reports one error per edge that has a later parallel edge, so three edges A > B give two
	 * errors. Edges equal by equals() share one set entry, so an exact duplicate excludes itself
	 * and is not counted.
	 */
	private ValidationStatus valildateNoParallelEdges() {
		ValidationStatus validationStatus = new ValidationStatus();
		Set<StateTransitionGraphEdge> validated = new HashSet<>();
		getEdges().stream().forEach(edge -> {
			validated.add(edge);

			if (getEdges().stream()
					.filter(e -> !validated.contains(e))
					.anyMatch(isParallelEdge(edge))) {
				validationStatus.addError(MessageFormat
						.format("Parallel edges for \"{0}\" > \"{1}\" found.", edge.getSource(), edge.getTarget()));
			}
		});

		return validationStatus;
	}

	/**
	 * Parallel means same source and target, whatever the label or parameters; two null sources
	 * count as equal.
	 */
	private Predicate<? super StateTransitionGraphEdge> isParallelEdge(StateTransitionGraphEdge edgeB) {
		return edgeA -> Objects.equal(edgeA.getSource(), edgeB.getSource())
				&& Objects.equal(edgeA.getTarget(), edgeB.getTarget());
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(StateTransitionGraphBuilder.class)
				.add("edges", getEdges())
				.toString();
	}
}
