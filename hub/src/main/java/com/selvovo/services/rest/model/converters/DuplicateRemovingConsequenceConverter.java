/*
 * Converts configuration change consequences to REST edit consequences for display. It first drops
 * any consequence whose configuration element is a CollectionPartition or a RepositorySettings,
 * then removes duplicates by equals and keeps the first occurrence. The remaining list goes to an
 * EditConsequenceConverter, which also drops entries without an element label.
 */
package com.selvovo.services.rest.model.converters;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.services.rest.model.RestEditConsequence;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DuplicateRemovingConsequenceConverter {
    /**
     * Matching uses isAssignableFrom, so subclasses of these types are hidden as well.
     */
    private static final Set<Class<?>> FILTERED_TYPES = ImmutableSet.of(CollectionPartition.class,
            RepositorySettings.class);
    private final EditConsequenceConverter delegate = new EditConsequenceConverter();

    public List<RestEditConsequence> toRestEditConsequences(List<ConfigurationChangeConsequence> consequences) {
        // Filter consequences by type. Remove duplicates.
        return delegate.toRestEditConsequences(consequences.stream().filter(visibleTypes()).distinct()
                .collect(Collectors.toList()));
    }

    /**
     * Returns true only when the element's runtime class is assignable to none of FILTERED_TYPES;
     * for example, an element of a RepositorySettings subclass gives false and is dropped.
     */
    private Predicate<ConfigurationChangeConsequence> visibleTypes() {
        return c -> {
            return !FILTERED_TYPES.stream().anyMatch(
                    t -> t.isAssignableFrom(c.getConfigurationElement().getClass()));
        };
    }

}
