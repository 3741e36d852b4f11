/*
 * Renders an artifact filter as a single human-readable line of text. formatArtifactFilter joins
 * the filter strategy, the top-level predicates and each project partition's predicates, using a
 * caller-supplied map to swap partition ids for labels. Predicates are rendered recursively: AND
 * and OR groups are wrapped in parentheses, and attribute predicates are shown as "label operator
 * value". An empty predicate or partition list yields an empty string, which formatArtifactFilter
 * drops.
 */
package com.selvovo.internal.hub.integration;

import com.selvovo.hub.integration.filter.AndArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactAttributeFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.CollectionPartitionArtifactFilter;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class ArtifactFilterConfigurationDeltaDescriptionComputer {

   String formatArtifactFilter(ArtifactFilter artifactFilter, Map<Object, String> elementIdsToLabels) {
       Stream<String> itemsToJoin = Stream.of(
               formatFilterStrategy(artifactFilter.getFilterStrategy()),
               formatArtifactFilterPredicates(artifactFilter.getPredicates()),
               formatCollectionArtifactFilterPredicates(artifactFilter.getCollectionPartitionArtifactFilters(), elementIdsToLabels));

       // The strategy part is never empty, so the result is at least "Filter: (Filter Strategy:
       // X)". For example, with strategy X, one predicate and no partitions, the result is
       // "Filter: (Filter Strategy: X, Filter Predicates: [a = b])".
       return itemsToJoin.filter(join -> !join.isEmpty()).collect(Collectors.joining(", ", "Filter: (", ")"));
   }

    private String formatFilterStrategy(ArtifactFilter.FilterStrategy filterStrategy) {
        // MessageFormat renders the enum through its toString, and a null strategy is printed as
        // "null".
        return MessageFormat.format("Filter Strategy: {0}", filterStrategy);
    }

    private String formatCollectionArtifactFilterPredicates(List<CollectionPartitionArtifactFilter> collectionPartitionArtifactFilters, Map<Object, String> elementIdsToLabels) {
       // Returning an empty string lets the caller's filter leave out the whole project section.
       if (collectionPartitionArtifactFilters.isEmpty()) {
           return "";
       }

       return collectionPartitionArtifactFilters.stream().map(
               filter -> formatCollectionArtifactFilterPredicate(filter, elementIdsToLabels)
       ).collect(
               Collectors.joining(", ", "Project-based Filter Predicates: [", "]")
       );
    }

    private String formatCollectionArtifactFilterPredicate(CollectionPartitionArtifactFilter collectionPartitionArtifactFilter, Map<Object,String> elementIdsToLabels) {
        String collectionPartitionLabels = collectionPartitionArtifactFilter.getCollectionPartitionIds().stream()
                .map(id -> elementIdsToLabels.getOrDefault(id, id))
                .collect(Collectors.joining(", ", "Projects: [", "]"));

        // Unlike the top level, an empty predicate list here leaves an empty second slot, as in
        // "(Projects: [A], )".
        return MessageFormat.format("Project-based Filter Predicate: ({0}, {1})", collectionPartitionLabels, formatArtifactFilterPredicates(collectionPartitionArtifactFilter.getPredicates()));
    }

    private String formatArtifactFilterPredicates(List<ArtifactFilterPredicate> filterPredicates) {
       if (filterPredicates.isEmpty()) {
           return "";
       }

       return filterPredicates.stream().map(this::formatArtifactFilterPredicate).collect(
               Collectors.joining(", ", "Filter Predicates: [", "]")
       );
    }

    String formatArtifactFilterPredicate(ArtifactFilterPredicate filterPredicate) {

       // Nested groups recurse, and each one gets its own parentheses, so nesting is kept, as in
       // "(a AND (b OR c))". An empty group renders as "()".
       if (filterPredicate instanceof AndArtifactFilterPredicate) {
           List<ArtifactFilterPredicate> predicates = ((AndArtifactFilterPredicate) filterPredicate).getPredicates();
           return predicates.stream().map(this::formatArtifactFilterPredicate).collect(
                   Collectors.joining(" AND ", "(", ")")
           );

       } else if (filterPredicate instanceof OrArtifactFilterPredicate) {
           List<ArtifactFilterPredicate> predicates = ((OrArtifactFilterPredicate) filterPredicate).getPredicates();
           return predicates.stream().map(this::formatArtifactFilterPredicate).collect(
                   Collectors.joining(" OR ", "(", ")")
           );

       } else if (filterPredicate instanceof ArtifactAttributeFilterPredicate) {
            return formatArtifactAttributeFilterPredicate((ArtifactAttributeFilterPredicate<?, ?, ?>) filterPredicate);
       } else {
            // Any other predicate subtype makes the whole description fail rather than being
            // skipped.
            throw new IllegalArgumentException(MessageFormat.format("Unable to format predicate {0}", filterPredicate));
        }
   }

   private String formatArtifactAttributeFilterPredicate(ArtifactAttributeFilterPredicate<?,?,?> filterPredicate) {
        Object value = filterPredicate.getValue();
        // toString is called before the Optional check, so the value must be non-null even when it
        // is an Optional.
        String valueToString = value.toString();

       if (value instanceof Optional) {
           Optional<?> optional = (Optional)value;
           // An empty Optional becomes an empty value, leaving a trailing space, as in "Name = ".
           valueToString = optional.map(Object::toString).orElse("");
       }

       return MessageFormat.format("{0} {1} {2}", filterPredicate.getFieldDescriptor().getLabel(), filterPredicate.getOperator().toString(), valueToString);
   }
}
