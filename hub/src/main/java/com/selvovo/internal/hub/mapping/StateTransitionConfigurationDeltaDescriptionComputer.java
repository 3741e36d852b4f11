/*
 * Describes how a StateTransitionConfiguration changed. It takes the generic field-by-field
 * description from the reflective computer and appends entries for the configuration's transition
 * graph. The graph comparison matches edges by source and target through an endpoint-only wrapper.
 * A private delta object, built once per comparison, splits the edges into added, removed and
 * updated sets. Each graph entry is one change description: its summary counts the transitions,
 * and its values list every affected edge as text, sorted by source then target so the output
 * order does not depend on set iteration.
 */
package com.selvovo.internal.hub.mapping;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraph;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdge;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.Getter;
import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StateTransitionConfigurationDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {
    /**
     * Orders edges by source, then target, so each list of changed values comes out in a stable
     * order; two edges with equal endpoints compare as equal here.
     */
    private static final Comparator<StateTransitionGraphEdge> EDGE_COMPARATOR = Comparator
            .comparing(StateTransitionGraphEdge::getSource).thenComparing(
                    Comparator.comparing(StateTransitionGraphEdge::getTarget));

    /**
     * Produces the non-graph part of every description; its changes come first in the combined
     * list.
     */
    private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;

    @Inject
    StateTransitionConfigurationDeltaDescriptionComputer(
            ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer) {
        this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
    }

    /**
     * Copies the reflective changes into a new mutable list before appending the graph changes.
     * The description is then rebuilt with the reflective element descriptor and the delta's own
     * type.
     */
    @Override
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        ConfigurationElementDeltaDescription reflectiveDescription = reflectiveConfigurationElementDeltaDescriptionComputer
                .toDescription(delta, elementIdToLabelMap);

        List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<ConfigurationElementDeltaChangeDescription>(
                reflectiveDescription.getChanges());
        changes.addAll(computeGraphChanges(delta));

        return new ConfigurationElementDeltaDescription(reflectiveDescription.getElementDescriptor(), changes,
                delta.getType());
    }

    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        // Accepts StateTransitionConfiguration and any subclass, so the casts in
        // computeGraphChanges hold for the classes accepted here.
        return StateTransitionConfiguration.class.isAssignableFrom(configurationClass);
    }

    private List<ConfigurationElementDeltaChangeDescription> computeGraphChanges(ConfigurationElementDelta delta) {
        // Throws ClassCastException if the element is not a StateTransitionConfiguration; the
        // graph itself may be null, which the following methods handle.
        StateTransitionGraph current = StateTransitionConfiguration.class.cast(delta.getElement()).getGraph();

        // With no original element, every current edge is listed as added, under a summary without
        // a count.
        if (!delta.getOriginalElement().isPresent()) {
            return computeGraphChangesWithoutOriginal(current);
        }
        StateTransitionGraph original = StateTransitionConfiguration.class.cast(delta.getOriginalElement().get())
                .getGraph();

        return computeGraphChanges(current, original);
    }

    private List<ConfigurationElementDeltaChangeDescription> computeGraphChangesWithoutOriginal(
            @Nullable StateTransitionGraph current) {
        // A new configuration without a graph contributes no graph entry.
        if (current == null) {
            return ImmutableList.of();
        }

        String summary = "State Transition Graph";
        return ImmutableList.of(createChangeDescriptionForAddedEdges(summary, current.getEdges()));
    }

    private List<ConfigurationElementDeltaChangeDescription> computeGraphChanges(@Nullable StateTransitionGraph current,
            @Nullable StateTransitionGraph original) {
        // There are four cases. Both null gives no entry, only current lists all edges as added,
        // only original lists all edges as removed, and both present go through the edge-level
        // comparison.
        if (original == null) {
            if (current == null) {
                return ImmutableList.of();
            }

            String summary = "State Transition Graph added";
            return ImmutableList.of(createChangeDescriptionForAddedEdges(summary, current.getEdges()));
        } else if (current == null) {
            String summary = "State Transition Graph removed";
            return ImmutableList.of(createChangeDescriptionForRemovedEdges(summary, original.getEdges()));
        }

        return computeUpdatedGraphChanges(current, original);
    }

    private List<ConfigurationElementDeltaChangeDescription> computeUpdatedGraphChanges(StateTransitionGraph current,
            StateTransitionGraph original) {
        // Gives up to three entries in the order added, removed, updated. An empty category
        // contributes nothing, so an unchanged graph yields an empty list.
        List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<ConfigurationElementDeltaChangeDescription>();

        StateTransitionGraphDelta graphDelta = new StateTransitionGraphDelta(current, original);

        // Edges are compared by their endpoints, so an updated edge is reported only as an update
        // and not additionally as a removal and an addition.
        if (!graphDelta.getAddedEdges().isEmpty()) {
            Set<StateTransitionGraphEdge> edges = graphDelta.getAddedEdges();
            String summary = MessageFormat.format("{0} added to State Transition Graph", createEdgeCountMessage(edges));
            changes.add(createChangeDescriptionForAddedEdges(summary, edges));
        }

        if (!graphDelta.getRemovedEdges().isEmpty()) {
            Set<StateTransitionGraphEdge> edges = graphDelta.getRemovedEdges();
            String summary = MessageFormat.format("{0} removed from State Transition Graph",
                    createEdgeCountMessage(edges));
            changes.add(createChangeDescriptionForRemovedEdges(summary, edges));
        }

        if (!graphDelta.getUpdatedToOriginalEdges().isEmpty()) {
            Set<StateTransitionGraphEdge> updatedEdges = graphDelta.getUpdatedToOriginalEdges().keySet();
            String summary = MessageFormat.format("{0} updated in State Transition Graph",
                    createEdgeCountMessage(updatedEdges));

            // Each updated edge shows its original text as the old value and its current text as
            // the new value, looked up by the current edge in the delta's map.
            changes.add(createChangeDescriptionForEdges(summary, updatedEdges, edge -> {
                StateTransitionGraphEdge originalEdge = graphDelta.getUpdatedToOriginalEdges().get(edge);
                return new ConfigurationElementDeltaChangeDescription.UpdatedChangedValue(formatEdge(originalEdge),
                        formatEdge(edge));
            }));
        }

        return changes;
    }

    private String createEdgeCountMessage(Collection<StateTransitionGraphEdge> edges) {
        // Chooses the plural suffix from the size: 1 gives "1 Transition" and 3 gives "3
        // Transitions". MessageFormat formats the count as a locale number, so 1500 reads "1,500
        // Transitions" in an English locale.
        return MessageFormat.format("{0} Transition{1}", edges.size(), edges.size() == 1 ? "" : "s");
    }

    /**
     * Removed and added edges are rendered identically as single values; only the summary tells
     * them apart.
     */
    private ConfigurationElementDeltaChangeDescription createChangeDescriptionForRemovedEdges(String summary,
            Collection<StateTransitionGraphEdge> edges) {
        return createChangeDescriptionForEdges(summary, edges,
                e -> new ConfigurationElementDeltaChangeDescription.SingleChangedValue(formatEdgeChecked(e)));
    }

    private ConfigurationElementDeltaChangeDescription createChangeDescriptionForAddedEdges(
            String summary, Collection<StateTransitionGraphEdge> edges) {
        return createChangeDescriptionForEdges(summary, edges,
                e -> new ConfigurationElementDeltaChangeDescription.SingleChangedValue(formatEdgeChecked(e)));
    }

    private ConfigurationElementDeltaChangeDescription createChangeDescriptionForEdges(
            String summary,
            Collection<StateTransitionGraphEdge> edges,
            Function<StateTransitionGraphEdge, ConfigurationElementDeltaChangeDescription.ChangedValue> edgeToChangedValueFunction) {
        // Sorts before mapping, so the values follow EDGE_COMPARATOR order with one changed value
        // per edge; an empty collection gives an empty value list.
        List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues = edges.stream()
                .sorted(EDGE_COMPARATOR)
                .map(edgeToChangedValueFunction)
                .collect(Collectors.toList());
        return new ConfigurationElementDeltaChangeDescription(summary, changedValues);
    }

    private String formatEdgeChecked(@NonNull StateTransitionGraphEdge edge) {
        // Example: an edge from A to B labelled go with no parameters gives "Source: A, Target: B,
        // Transition: go". Parameter text, when present, is appended directly after the label.
        return MessageFormat.format("Source: {0}, Target: {1}, Transition: {2}{3}{4}",
                edge.getSource(),
                edge.getTarget(),
                edge.getTransitionLabel(),
                formatFieldParameters(edge),
                formatConstantParameters(edge));
    }

    @Nullable
    private String formatEdge(@Nullable StateTransitionGraphEdge edge) {
        // Null yields null rather than text, so a missing original edge does not throw.
        if (edge == null) {
            return null;
        }

        return formatEdgeChecked(edge);
    }

    private String formatFieldParameters(StateTransitionGraphEdge edge) {
        if (edge.getFieldParameters().isEmpty()) {
            return "";
        }
        // Each parameter becomes one quoted item, joined by "," behind a single prefix. Two
        // parameters x (field logIdentity f1) and y (no field) give , Field Parameters: "Label: x,
        // Field: f1","Label: y, Field: ".
        return edge.getFieldParameters().stream()
                .map(p -> MessageFormat.format(
                        "Label: {0}, Field: {1}",
                        p.getParameterLabel(),
                        Optional.ofNullable(p.getModelField()).map(FieldDescriptor::logIdentity).orElse("")))
                .collect(Collectors.joining("\",\"", ", Field Parameters: \"", "\""));
    }

    private String formatConstantParameters(StateTransitionGraphEdge edge) {
        if (edge.getConstantParameters().isEmpty()) {
            return "";
        }
        // Uses the same quoting and joining as field parameters. Each constant value is formatted
        // by MessageFormat, so numbers get locale grouping.
        return edge.getConstantParameters().stream()
                .map(p -> MessageFormat.format(
                        "Label: {0}, Value: {1}",
                        p.getParameterLabel(),
                        p.getValue()))
                .collect(Collectors.joining("\",\"", ", Constant Parameters: \"", "\""));
    }

    /**
     * Wraps a {@link StateTransitionGraphEdge} with a customized {@link #equals(Object)} and {@link #hashCode()}
     * implementation that only considers source and target for equality. Consequently, instances of
     * this class are considered equal if they wrap edges between the same source and target, regardless
     * of other aspects of the edges (e.g. edge label).
     *
     * This way, changes to an edge between the same endpoints are computed as updates and not as
     * remove + add.
     */
    private static class TransitionEdgeEndpointEqualityWrapper {

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            // Requires exactly the same class, not a subclass, which keeps equality symmetric.
            if (obj == null || !getClass().equals(obj.getClass())) {
                return false;
            }
            TransitionEdgeEndpointEqualityWrapper other = (TransitionEdgeEndpointEqualityWrapper) obj;
            return Objects.equals(edge.getSource(), other.edge.getSource())
                    && Objects.equals(edge.getTarget(), other.edge.getTarget());
        }

        @Override
        public int hashCode() {
            // Hashes the same two endpoints that equals compares, which HashSet and
            // Sets.difference need in order to match wrappers of edges with equal endpoints.
            return Objects.hash(edge.getSource(), edge.getTarget());
        }

        @Getter
        @NonNull
        private final StateTransitionGraphEdge edge;

        public TransitionEdgeEndpointEqualityWrapper(@NonNull StateTransitionGraphEdge edge) {
            this.edge = edge;
        }
    }

    /**
     * Holds the three edge groups from one comparison. They are computed eagerly in the
     * constructor and never reassigned, and they hold the graph edges themselves, unwrapped.
     */
    private static class StateTransitionGraphDelta {
        private final Set<StateTransitionGraphEdge> removedEdges;
        private final Set<StateTransitionGraphEdge> addedEdges;
        private final Map<StateTransitionGraphEdge, StateTransitionGraphEdge> updatedToOriginalEdges;

        /**
         * Compute the edge delta between two graphs.
         */
        private StateTransitionGraphDelta(StateTransitionGraph graph, StateTransitionGraph original) {
            Set<TransitionEdgeEndpointEqualityWrapper> edges = getWrappedEdges(graph);
            Set<TransitionEdgeEndpointEqualityWrapper> originalEdges = getWrappedEdges(original);

            // Sets.difference returns a view, so unwrap copies it into a new set. Example:
            // original {A to B labelled x, B to C} and current {A to B labelled y, C to D} give
            // removed {B to C}, added {C to D}, and updated mapping A to B labelled y onto A to B
            // labelled x.
            removedEdges = unwrap(Sets.difference(originalEdges, edges));
            addedEdges = unwrap(Sets.difference(edges, originalEdges));
            // Only edges whose endpoints occur in both graphs can appear here, so no edge is both
            // updated and added or removed.
            updatedToOriginalEdges = edges.stream()
                    .map(wrappedEdge -> getUpdatedToOriginalEdgeIfUpdated(wrappedEdge, originalEdges))
                    .flatMap(Optional::stream)
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }

        private Set<TransitionEdgeEndpointEqualityWrapper> getWrappedEdges(StateTransitionGraph graph) {
            // Collecting into a set keeps one wrapper per source and target pair, so several edges
            // between the same two states count as one.
            return graph.getEdges().stream().map(TransitionEdgeEndpointEqualityWrapper::new)
                    .collect(Collectors.toSet());
        }

        private Set<StateTransitionGraphEdge> unwrap(Set<TransitionEdgeEndpointEqualityWrapper> edges) {
            return edges.stream().map(TransitionEdgeEndpointEqualityWrapper::getEdge).collect(Collectors.toSet());
        }

        private Optional<Map.Entry<StateTransitionGraphEdge, StateTransitionGraphEdge>> getUpdatedToOriginalEdgeIfUpdated(
                TransitionEdgeEndpointEqualityWrapper wrappedEdge,
                Set<TransitionEdgeEndpointEqualityWrapper> originalEdges) {

            // Searches linearly for the original wrapper with the same endpoints; at most one
            // exists, because originalEdges is a set under endpoint equality.
            Optional<StateTransitionGraphEdge> originalEdge = originalEdges.stream()
                    .filter(wrappedEdge::equals)
                    .map(TransitionEdgeEndpointEqualityWrapper::getEdge)
                    .findFirst();

            // Same endpoints but unequal under the edge's own equals means an update; an equal
            // edge is unchanged and left out.
            if (originalEdge.isPresent() && !originalEdge.get().equals(wrappedEdge.getEdge())) {
                return Optional.of(
                        Maps.immutableEntry(wrappedEdge.getEdge(), originalEdge.get()));
            }

            return Optional.empty();
        }

        public Set<StateTransitionGraphEdge> getRemovedEdges() {
            return removedEdges;
        }

        public Set<StateTransitionGraphEdge> getAddedEdges() {
            return addedEdges;
        }

        public Map<StateTransitionGraphEdge, StateTransitionGraphEdge> getUpdatedToOriginalEdges() {
            return updatedToOriginalEdges;
        }
    }
}
