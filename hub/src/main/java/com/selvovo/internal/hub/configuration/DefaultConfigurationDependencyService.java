/*
 * Computes the transitive closure of dependencies or dependents of a configuration element by
 * repeatedly expanding immediate links from the shared dependency providers. Results are cached in
 * configurationDependencyCache under keys from the configurationDependencyCacheKey generator. Both
 * public methods share one traversal and differ only in which immediate-link function they pass
 * in.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationDependencyService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheConfig(cacheNames = "configurationDependencyCache")
public class DefaultConfigurationDependencyService implements ConfigurationDependencyService {

    private final ConfigurationDependencyProviders configurationDependencyProviders;

    @Inject
    public DefaultConfigurationDependencyService(ConfigurationDependencyProviders configurationDependencyProviders) {
        this.configurationDependencyProviders = configurationDependencyProviders;
    }

    @Override
    @Cacheable(keyGenerator = "configurationDependencyCacheKey")
    public Set<Object> retrieveAllDependencies(Object configurationElement) {
        return collect(configurationElement, configurationDependencyProviders::getImmediateDependencies);
    }

    @Override
    @Cacheable(keyGenerator = "configurationDependencyCacheKey")
    public Set<Object> retrieveAllDependents(Object configurationElement) {
        return collect(configurationElement, configurationDependencyProviders::getImmediateDependents);
    }

    /**
     * collect all of the dependencies or dependents for a configuration element.
     *
     * @param provider whether for dependents or dependencies.
     */
    private Set<Object> collect(Object configurationElement, Function<Object, Set<Object>> provider) {
        Preconditions.checkNotNull(configurationElement, "Must provide configurationElement");

        Set<Object> dependencies = new HashSet<>();
        List<Object> toCheck = new ArrayList<>();
        toCheck.add(configurationElement);

        // Worklist walk: each visited element is recorded, its immediate links are queued, and
        // anything already recorded is dropped from the queue, so cycles terminate. Example with A
        // depending on B and B on A: visit A, queue [B]; visit B, queue [A] minus {A,B} is empty;
        // after the start A is removed, the result is {B}.
        while (!toCheck.isEmpty()) {
            Object firstElement = toCheck.remove(0);
            Set<Object> immediateDependencies = provider.apply(firstElement);
            dependencies.add(firstElement);
            toCheck.addAll(immediateDependencies);
            toCheck.removeAll(dependencies);
        }

        // You do not want the configuration element to be a part of the dependency nor dependent list
        dependencies.remove(configurationElement);

        // The result is immutable, which matters because a cached set is returned to every later
        // caller with the same key.
        return ImmutableSet.copyOf(dependencies);
    }


}
