/*
 * Splits a set of migratable elements by their ArtifactRepository dependencies for the process
 * generator. It yields, per repository, the non-repository elements that depend on that repository
 * alone, then the elements that depend on several repositories, then those that depend on none.
 * Dependencies come from ConfigurationDependencyService and are compared by handle through a
 * private wrapper, so two repository objects with equal handles count as one. ArtifactRepository
 * instances in the input never appear in these element subsets.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationDependencyService;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Component for determining the filtered subsets of target elements to be used when generating new configuration
 * migration processes.
 */
@Component
class ConfigurationMigrationProcessTargetFilter {

    /**
     * Bases equality and hash code on toHandle(), so distinct() and the single-dependency check
     * treat repository instances with equal handles as the same repository, whatever
     * ArtifactRepository's own equals does.
     */
    private static class ArtifactRepositoryEqualityWrapper {

        private final ArtifactRepository repository;

        ArtifactRepositoryEqualityWrapper(ArtifactRepository repository) {
            // A null repository is rejected at construction, so equals and hashCode can call
            // toHandle() without a null check.
            this.repository = Preconditions.checkNotNull(repository);
        }

        ArtifactRepository getRepository() {
            return repository;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == this) {
                return true;
            }

            // Comparing exact classes means only another wrapper can be equal, never a bare
            // ArtifactRepository.
            if (obj == null || !getClass().equals(obj.getClass())) {
                return false;
            }

            return repository.toHandle()
                    .equals(ArtifactRepositoryEqualityWrapper.class.cast(obj).repository.toHandle());
        }

        @Override
        public int hashCode() {
            // Hashing the handle keeps hashCode consistent with equals, which distinct() relies
            // on.
            return repository.toHandle().hashCode();
        }
    }

    private final ConfigurationDependencyService configurationDependencyService;

    @Inject
    ConfigurationMigrationProcessTargetFilter(ConfigurationDependencyService configurationDependencyService) {
        this.configurationDependencyService = configurationDependencyService;
    }

    /**
     * The keys are the distinct repositories among the input elements themselves, so elements
     * depending on a repository absent from the input get no entry. Example: for input {R1, A, B,
     * C}, where A depends on R1, B on R1 and R2, and C on R2, the result maps R1 to [A]; B depends
     * on two repositories and C's repository is not in the input. Every element's dependencies are
     * looked up once per repository.
     */
    Multimap<ArtifactRepository, Object> getRepositoriesAndElementsOnlyDependentOnOneRepository(
            Set<Object> elements) {
        Multimap<ArtifactRepository, Object> multimap = ArrayListMultimap.create();
        Set<ArtifactRepository> repositories = getDistinctRepositories(elements);
        // putAll with an empty set adds nothing, so a repository without single dependents has no
        // key, and Multimap.get returns an empty collection for it.
        repositories.forEach(r -> multimap.putAll(r, getElementsDependentOnSingleRepository(elements, r)));
        return multimap;
    }

    /**
     * Repository counts are taken after deduplication by handle, so two instances with the same
     * handle count as one dependency.
     */
    Set<Object> getElementsDependentOnMultipleRepositories(Set<Object> elements) {
        return filterRepositories(elements)
                .filter(e -> getRepositoryDependencies(e).size() > 1)
                .collect(Collectors.toSet());
    }

    /**
     * Also includes elements with no dependencies at all, as well as elements whose dependencies
     * contain no ArtifactRepository.
     */
    Set<Object> getNonRepositoryElementsNotDependentOnRepositories(Set<Object> elements) {
        return filterRepositories(elements)
                .filter(e -> getRepositoryDependencies(e).isEmpty())
                .collect(Collectors.toSet());
    }

    private Set<Object> getElementsDependentOnSingleRepository(Set<Object> elements,
            ArtifactRepository dependency) {
        return filterRepositories(elements)
                .filter(e -> hasSingleRepositoryDependency(e, dependency))
                .collect(Collectors.toSet());
    }

    /**
     * Drops every ArtifactRepository instance and keeps all other elements.
     */
    private Stream<Object> filterRepositories(Set<Object> elements) {
        return elements.stream()
                // Filter ArtifactRepository instances because they will be handled separately
                .filter(Predicates.not(ArtifactRepository.class::isInstance));
    }

    private boolean hasSingleRepositoryDependency(Object element, ArtifactRepository dependency) {
        Set<ArtifactRepository> repositoryDependencies = getRepositoryDependencies(element);
        // Exactly one distinct repository is required; elements with zero or several fail here
        // before any comparison is made.
        if (repositoryDependencies.size() != 1) {
            return false;
        }

        Stream<ArtifactRepositoryEqualityWrapper> dependencyWrappers = repositoryDependencies.stream()
                .map(ArtifactRepositoryEqualityWrapper::new);

        ArtifactRepositoryEqualityWrapper dependencyWrapper = new ArtifactRepositoryEqualityWrapper(dependency);

        // Since the size is exactly one, allMatch compares that single dependency with the given
        // repository by handle.
        return dependencyWrappers.allMatch(dependencyWrapper::equals);
    }

    private Set<ArtifactRepository> getRepositoryDependencies(Object element) {
        // Only ArtifactRepository instances among the returned dependencies are kept, deduplicated
        // by handle.
        return getDistinctRepositories(configurationDependencyService.retrieveAllDependencies(element));
    }

    /**
     * distinct() works on the handle-based wrappers, so one instance survives per handle.
     * Unwrapping then collects those instances into a Set that uses ArtifactRepository's own
     * equality.
     */
    private Set<ArtifactRepository> getDistinctRepositories(Set<Object> elements) {
        return TypedStream.from(elements)
                .filter(ArtifactRepository.class)
                .map(ArtifactRepositoryEqualityWrapper::new)
                .distinct()
                .map(ArtifactRepositoryEqualityWrapper::getRepository)
                .collect(Collectors.toSet());
    }
}
