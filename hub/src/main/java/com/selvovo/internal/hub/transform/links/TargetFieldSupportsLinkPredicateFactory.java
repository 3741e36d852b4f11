/*
 * A Spring component that holds the artifact service locator and profile provider and creates one
 * TargetFieldSupportsLinkPredicate per target field. This is the only public way to build those
 * predicates, because their constructor is package-private.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TargetFieldSupportsLinkPredicateFactory {

    private final ArtifactServiceLocator artifactServiceLocator;

    private final ArtifactProfileProvider artifactProfileProvider;

    @Inject
    public TargetFieldSupportsLinkPredicateFactory(ArtifactServiceLocator artifactServiceLocator,
            ArtifactProfileProvider artifactProfileProvider) {
        this.artifactServiceLocator = artifactServiceLocator;
        this.artifactProfileProvider = artifactProfileProvider;
    }

    /**
     * Each call returns a new predicate bound to the given field, which must not be null.
     */
    public TargetFieldSupportsLinkPredicate create(Field<?> targetField) {
        return new TargetFieldSupportsLinkPredicate(artifactServiceLocator, targetField, artifactProfileProvider);
    }
}
