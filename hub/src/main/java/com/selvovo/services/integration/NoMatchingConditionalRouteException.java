/*
 * Builds a readable error for a route whose conditional targets all failed to match, naming the
 * field the route conditions test and the value the artifact holds for it, and carries the
 * participant context for error reporting. Static helpers build the message. Each target's filter
 * predicate is flattened through nested And and Or predicates down to its value-with-label leaves.
 * The first such leaf supplies both the field name and the value lookup.
 */
package com.selvovo.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ParticipantContextContributor;
import com.selvovo.hub.integration.filter.AndArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ValueWithLabelFilterPredicate;
import com.selvovo.hub.integration.route.Route;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Indicates that a route was encountered for which none of the conditional targets matched the artifact under
 * consideration.
 */
public class NoMatchingConditionalRouteException extends RuntimeException implements ParticipantContextContributor {
    private static final long serialVersionUID = 1L;
    private final HubContext participantContext;

    public NoMatchingConditionalRouteException(Route route, HubContext participantContext,
            LogicalArtifact logicalArtifact) {
        // The null checks sit inside the super call because super must come first; a null route or
        // artifact throws NullPointerException before any message is built, and a null context
        // throws after it.
        super(createMessage(Preconditions.checkNotNull(route), Preconditions.checkNotNull(logicalArtifact)));
        this.participantContext = Preconditions.checkNotNull(participantContext);
    }

    /**
     * Example: if the first value predicate tests a field whose log identity is Status and the
     * artifact holds a value logged as Blocked, the message reads Artifact has "Status" =
     * "Blocked", which is not accounted for in the current configuration.
     */
    private static String createMessage(Route route, LogicalArtifact logicalArtifact) {
        return MessageFormat.format(
                "Artifact has \"{0}\" = \"{1}\", which is not accounted for in the current configuration.",
                getFieldString(route), getCurrentlySelectedFieldString(route, logicalArtifact));
    }

    private static String getFieldString(Route route) {
        return getValuePredicates(route).findFirst()
                .map(p -> p.getFieldDescriptor().logIdentity())
                .orElse(null);
    }

    private static String getCurrentlySelectedFieldString(Route route, LogicalArtifact logicalArtifact) {
        return getCurrentlySelectedValue(route, logicalArtifact).map(value -> value.logIdentity()).orElse("");
    }

    /**
     * Empty when no value predicate exists or the field can't be resolved within the artifact; the
     * message then shows an empty value.
     */
    private static Optional<ValueWithLabel> getCurrentlySelectedValue(Route route, LogicalArtifact logicalArtifact) {
        return getValuePredicates(route).findFirst()
                .flatMap(p -> {
                    Optional<Field<ValueWithLabel>> field = p.getFieldDescriptor().resolveWithin(logicalArtifact);
                    return field.map(f -> logicalArtifact.getAttribute(f));
                });
    }

    /**
     * Targets without a predicate are skipped, and the cast holds because getChildrenIfNeeded
     * yields only value-with-label predicates.
     */
    private static Stream<ValueWithLabelFilterPredicate> getValuePredicates(Route route) {
        return route.getRouteTargets()
                .stream()
                .filter(routeTarget -> routeTarget.getArtifactFilterPredicate().isPresent())
                .map(routeTarget -> routeTarget.getArtifactFilterPredicate().get())
                .flatMap(predicate -> getChildrenIfNeeded(predicate))
                .map(predicate -> (ValueWithLabelFilterPredicate) predicate);
    }

    /**
     * Example: Or(And(V1, X), V2), where V1 and V2 are value predicates and X is another kind,
     * flattens to V1 then V2, and X is dropped.
     */
    private static Stream<ArtifactFilterPredicate> getChildrenIfNeeded(ArtifactFilterPredicate predicate) {
        if (predicate instanceof OrArtifactFilterPredicate) {
            OrArtifactFilterPredicate orPredicate = (OrArtifactFilterPredicate) predicate;
            return orPredicate.getPredicates().stream().flatMap(p -> getChildrenIfNeeded(p));
        } else if (predicate instanceof AndArtifactFilterPredicate) {
            AndArtifactFilterPredicate andPredicate = (AndArtifactFilterPredicate) predicate;
            return andPredicate.getPredicates().stream().flatMap(p -> getChildrenIfNeeded(p));
        } else if (predicate instanceof ValueWithLabelFilterPredicate) {
            return Collections.singleton(predicate).stream();
        } else {
            return Stream.empty();
        }
    }

    @Override
    public HubContext getParticipantContext() {
        return participantContext;
    }
}
