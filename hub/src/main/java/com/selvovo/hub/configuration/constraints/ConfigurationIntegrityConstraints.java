/*
 * Spring component that gathers the integrity constraints into one set: the annotation-based
 * delegating constraint plus every injected ConfigurationIntegrityConstraint bean. Both are
 * required at construction and are null-checked there.
 */
package com.selvovo.hub.configuration.constraints;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.internal.hub.configuration.types.AnnotationBasedDelegatingConfigurationIntegrityConstraint;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationIntegrityConstraints {

    private final AnnotationBasedDelegatingConfigurationIntegrityConstraint annotationBasedIntegrityConstraint;
    private final Set<ConfigurationIntegrityConstraint> integrityConstraints;

    @Inject
    protected ConfigurationIntegrityConstraints(
            AnnotationBasedDelegatingConfigurationIntegrityConstraint annotationBasedIntegrityConstraint,
            Set<ConfigurationIntegrityConstraint> integrityConstraints) {
        this.annotationBasedIntegrityConstraint = Preconditions.checkNotNull(annotationBasedIntegrityConstraint);
        this.integrityConstraints = Preconditions.checkNotNull(integrityConstraints);
    }

    public Set<ConfigurationIntegrityConstraint> getIntegrityConstraints() {
        // Builds a new immutable set on each call with the annotation-based constraint first;
        // ImmutableSet keeps insertion order and drops duplicates, so if that constraint is also
        // in the injected set it appears only once.
        return ImmutableSet.<ConfigurationIntegrityConstraint> builder().add(annotationBasedIntegrityConstraint)
                .addAll(integrityConstraints).build();
    }

}
