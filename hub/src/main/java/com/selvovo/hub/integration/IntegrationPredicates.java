/*
 * Supplies predicates that classify an integration from its style constraints. Each predicate
 * requires that the collection types on both sides include a given repository collection type and
 * that the arities describe a one-to-one integration.
 */
package com.selvovo.hub.integration;

import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollectionType;

import java.util.function.Predicate;

import org.springframework.stereotype.Component;

@Component
public class IntegrationPredicates {
    
    /**
     * A collection type can include several repository collection types. An integration whose
     * types include both WORK_ITEM and CONTAINER therefore satisfies this predicate and the
     * container predicate together.
     */
    public Predicate<Integration> isWorkItemSynchronizationIntegration() {
        return integration -> {
            IntegrationStyleConstraints styleConstrains = integration.getIntegrationStyle().getConstraints();
            return (isWorkItemCollection(styleConstrains.getLeftCollectionType())
                    && isWorkItemCollection(styleConstrains.getRightCollectionType())
                    && isOneToOneIntegration(styleConstrains));
        };
    }
    
    public Predicate<Integration> isContainerSynchronizationIntegration() {
        return integration -> {
            IntegrationStyleConstraints styleConstrains = integration.getIntegrationStyle().getConstraints();
            return (isContainerCollection(styleConstrains.getLeftCollectionType())
                    && isContainerCollection(styleConstrains.getRightCollectionType())
                    && isOneToOneIntegration(styleConstrains));
        };
    }
    
    private boolean isWorkItemCollection(CollectionType collectionType) {
        return collectionType.getIncludedRepositoryCollectionTypes().contains(RepositoryCollectionType.WORK_ITEM);
    }

    /**
     * One-to-one here means left collection arity, right repository arity and right
     * collection-per-repository arity are all ONE. Any other value on any of the three makes the
     * predicate false.
     */
    private boolean isOneToOneIntegration(IntegrationStyleConstraints integrationStyleConstraints) {
        return IntegrationStyleConstraints.Arity.ONE.equals(integrationStyleConstraints.getLeftCollectionArity())
                && IntegrationStyleConstraints.Arity.ONE.equals(integrationStyleConstraints.getRightRepositoryArity())
                && IntegrationStyleConstraints.Arity.ONE.equals(integrationStyleConstraints.getRightCollectionPerRepositoryArity());
    }

    /**
     * True when the included repository collection types contain CONTAINER, regardless of which
     * other types they also contain.
     */
    private boolean isContainerCollection(CollectionType sourceCollectionType) {
        return sourceCollectionType.getIncludedRepositoryCollectionTypes().contains(RepositoryCollectionType.CONTAINER);
    }
    
}
