/*
 * Spring component that holds the injected target-field predicate factory and passes it to each
 * filtering transformation it builds around a caller-supplied delegate.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class FilteringMultiHandleBasedContainerLinkValueTransformationFactory {

    private final TargetFieldSupportsContainerPredicateFactory predicateFactory;

    @Inject
    FilteringMultiHandleBasedContainerLinkValueTransformationFactory(
            TargetFieldSupportsContainerPredicateFactory predicateFactory) {
        // A missing predicate factory fails here at construction rather than on the first create
        // call.
        this.predicateFactory = checkNotNull(predicateFactory);
    }

    public <S> FilteringMultiHandleBasedContainerLinkValueTransformation<S> create( //
            ValueTransformation<S, List<ContainerLink>> delegate) {
        // Each call builds a new instance. A null delegate is rejected by that instance's
        // constructor.
        return new FilteringMultiHandleBasedContainerLinkValueTransformation<>(delegate, predicateFactory);
    }

}
