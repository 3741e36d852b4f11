/*
 * Renders a route as readable text for validation messages, in the form [sources] -> [targets].
 * Each endpoint becomes its partition label followed by one '/'-prefixed summary per container
 * attribute, taken from the attribute's container link. The partition is retrieved by id for every
 * endpoint formatted.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RouteFormatter {

    private final CollectionPartitionService collectionPartitionService;

    private final LabelProvider labelProvider;

    @Inject
    RouteFormatter(
            CollectionPartitionService collectionPartitionService,
            LabelProvider labelProvider) {
        this.collectionPartitionService = collectionPartitionService;
        this.labelProvider = labelProvider;
    }

    /**
     * Example: a source in partition P with container summaries X and Y, and a target in Q with
     * none, gives [P/X/Y] -> [Q].
     */
    public String formatRoute(Route route) {
        String formattedRouteSources = formatList(route.getRouteSources(), this::formatRouteEndpoint);
        String formattedRouteTargets = formatList(route.getRouteTargets(), this::formatRouteEndpoint);

        return MessageFormat.format("{0} -> {1}", formattedRouteSources, formattedRouteTargets);
    }

    private String formatRouteEndpoint(RouteEndpoint routeEndpoint) {
        return formatPartitionAndContainerAttributes(
                collectionPartitionService.retrieve(routeEndpoint.getCollectionPartitionId()),
                routeEndpoint.getContainerAttributes());
    }

    private String formatPartitionAndContainerAttributes(CollectionPartition partition,
                                                         List<ContainerAttribute> containerAttributes) {
        // An endpoint with no container attributes contributes an empty string, leaving only the
        // partition label.
        String formattedContainerAttributes = containerAttributes.stream()
                .map(ContainerAttribute::getContainerLink)
                .map(ContainerLink::getSummary)
                .map(label -> "/" + label)
                .collect(Collectors.joining(""));

        return MessageFormat.format("{0}{1}", labelProvider.getLabel(partition), formattedContainerAttributes);
    }

    /**
     * An empty list yields []; elements are joined by a bare comma with no space.
     */
    private <T> String formatList(List<T> list, Function<T, String> elementToString) {
        return list.stream().map(elementToString)
                .collect(Collectors.joining(",", "[", "]"));
    }
}
