package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Helper class to support building a path to go from a source to a target state using a {@link StateTransitionGraph}.
 * <p>
 * Uses Dijkstra's Shortest Path algorithm to find the path with the lowest cost/weight. For simplicity all edges are
 * uniform in weight.
 */
public class StateTransitionGraphTraverser {

	/**
	 * Uniform weight makes the shortest path the one with fewest edges.
	 */
	private static final int EDGE_WEIGHT = 1;

	private final List<StateTransitionGraphEdge> edges;

	private static class Node {
		final String name;

		String name() {
			return name;
		}

		boolean isTargetOf(StateTransitionGraphEdge edge) {
			return name.equals(edge.getTarget());
		}

		boolean isSourceOf(StateTransitionGraphEdge edge) {
			return name.equals(edge.getSource());
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			// Equality is by name only, so a fresh Node made from an edge target matches map keys
			// already stored.
			return (obj instanceof Node) && name.equals(Node.class.cast(obj).name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		private Node(String name) {
			this.name = name;
		}
	}

	private final Set<Node> visited = new HashSet<>();
	private final Set<Node> candidates = new HashSet<>();

	private final Map<Node, Node> predecessors = new HashMap<>();
	private final Map<Node, Integer> distanceFromSource = new HashMap<>();

	@Nullable
	private Node source;

	@Nullable
	private Node target;

	/**
	 * Initialize a new traverser over a given graph.
	 * @param graph to traverse.
	 */
	public StateTransitionGraphTraverser(StateTransitionGraph graph) {
		Preconditions.checkNotNull(graph, "Must provide a graph.");
		this.edges = ImmutableList.copyOf(graph.getEdges());
	}

	/**
	 * Set the source of the navigator, which is required to find a path.
	 * @param source state. Must be an known source in the graph.
	 * @return this, which enables chained calls
	 */
	public StateTransitionGraphTraverser from(String source) {
		this.source = new Node(Preconditions.checkNotNull(source, "Must provide a source"));
		// Only a state that starts some edge is accepted, so a state with no outgoing edges cannot
		// be a source.
		Preconditions.checkArgument(
				edges.stream().map(StateTransitionGraphEdge::getSource).anyMatch(source::equals),
				"\"%s\" is not a known source in the graph", source);
		return this;
	}

	/**
	 * Set the target of the navigator, which is required to find a path.
	 * @param target state. Must be an known target in the graph.
	 * @return this, which enables chained calls
	 */
	public StateTransitionGraphTraverser to(String target) {
		this.target = new Node(Preconditions.checkNotNull(target, "Must provide a target"));
		// Only a state some edge ends at is accepted as a target.
		Preconditions.checkArgument(
				edges.stream().map(StateTransitionGraphEdge::getTarget).anyMatch(target::equals),
				"\"%s\" is not a known target in the graph", target);
		return this;
	}

	/**
	 * Calculate and return the shortest path between source and target.
	 * @return a list of edges between source and target, or empty if no possible path exists.
	 * @throws IllegalStateException if source or target have not been set.
	 */
	public List<StateTransitionGraphEdge> getShortestPath() {
		checkSourceAndTarget();
		computeDistances();
		List<Node> path = constructPath();
		return findEdgesAlongPath(path);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(StateTransitionGraphTraverser.class)
				.add("source", getSource())
				.add("target", getTarget())
				.add("edges", edges)
				.toString();
	}

	String getSource() {
		return Optional.ofNullable(source).map(Node::name).orElse(null);
	}

	String getTarget() {
		return Optional.ofNullable(target).map(Node::name).orElse(null);
	}

	private void checkSourceAndTarget() {
		Preconditions.checkState(source != null && target != null, "Need to specify source and target");
	}

	private void computeDistances() {
		// State is cleared on each run, so one traverser can be reused with different from() and
		// to() values.
		clearCollections();

		// Only the source starts with a distance, so everything else reads as Integer.MAX_VALUE
		// until reached.
		distanceFromSource.put(source, 0);
		candidates.add(source);

		while (candidates.size() > 0) {
			// The closest unvisited candidate is settled first; with weight 1 this settles nodes
			// in order of edge count.
			Node node = getClosest(candidates);
			visited.add(node);
			candidates.remove(node);
			findShortestDistances(node);
		}
	}

	private void clearCollections() {
		visited.clear();
		candidates.clear();
		distanceFromSource.clear();
		predecessors.clear();
	}

	private Node getClosest(Set<Node> nodes) {
		return nodes.stream()
				.min((n1, n2) -> Integer.compare(distanceTo(n1), distanceTo(n2)))
				.orElse(null);
	}

	private int distanceTo(Node target) {
		return distanceFromSource.getOrDefault(target, Integer.MAX_VALUE);
	}

	private void findShortestDistances(Node node) {
		neighboursOf(node)
				.forEach(neighbouringNode -> {
					// Neighbours come only from existing edges, so distanceBetween is 1 here and
					// the sum cannot overflow from MAX_VALUE.
					int distanceViaOriginalNode = distanceTo(node) + distanceBetween(node, neighbouringNode);
					// Strict comparison keeps the first predecessor found when two paths are
					// equally short.
					if (distanceTo(neighbouringNode) > distanceViaOriginalNode) {
						distanceFromSource.put(neighbouringNode, distanceViaOriginalNode);
						predecessors.put(neighbouringNode, node);
						candidates.add(neighbouringNode);
					}
				});
	}

	private List<Node> neighboursOf(Node node) {
		return edges.stream()
				.filter(edge -> node.isSourceOf(edge) && !isVisited(edge.getTarget()))
				.map(StateTransitionGraphEdge::getTarget)
				.map(Node::new)
				.collect(Collectors.toList());
	}

	private boolean isVisited(@Nullable String stateName) {
		// A null target name fails here with NullPointerException rather than being skipped.
		return visited.stream().map(Node::name).anyMatch(Preconditions.checkNotNull(stateName)::equals);
	}

	private int distanceBetween(Node source, Node target) {
		return findEdge(source, target)
				.map(edge -> EDGE_WEIGHT)
				.orElse(Integer.MAX_VALUE);
	}

	private Optional<StateTransitionGraphEdge> findEdge(Node source, Node target) {
		for (StateTransitionGraphEdge edge : edges) {
			if (source.isSourceOf(edge) && target.isTargetOf(edge)) {
				return Optional.of(edge);
			}
		}

		return Optional.empty();
	}

	private List<Node> constructPath() {
		// A target with no predecessor is unreachable, or is the source itself; both give an empty
		// path.
		if (predecessors.get(target) == null) {
			return ImmutableList.of();
		}

		List<Node> path = new LinkedList<>();
		path.add(target);

		Node step = target;
		while (predecessors.get(step) != null) {
			step = predecessors.get(step);
			// Walks back from target to source, inserting at the front so the list runs source to
			// target, e.g. A, B, C.
			path.add(0, step);
		}

		return path;
	}

	private List<StateTransitionGraphEdge> findEdgesAlongPath(List<Node> path) {
		ImmutableList.Builder<StateTransitionGraphEdge> steps = ImmutableList.builder();
		if (path.size() < 2) {
			return steps.build();
		}

		ListIterator<Node> iterator = path.listIterator();
		Node edgeTarget = iterator.next();
		while (iterator.hasNext()) {
			Node edgeSource = edgeTarget;
			edgeTarget = iterator.next();
			// With parallel edges the first matching edge in list order is used.
			findEdge(edgeSource, edgeTarget).ifPresent(steps::add);
		}

		return steps.build();
	}
}
