/*
 * Decides whether two collections may be connected under the licensed endpoint-restriction
 * feature. The public method fetches the restrictions from LicensedFeatureService and permits
 * everything when no feature data is present. Otherwise the package-private overload combines
 * three checks: necessary endpoints, restricted pairs, and explicitly allowed pairs that override
 * both. A check whose set is empty never applies. Only collections that are RepositoryCollection
 * instances are examined, through their repository handle's connector kind, so other collection
 * types never count as a necessary endpoint and never match a pair.
 */
package com.selvovo.hub.integration.license;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.license.LicensedFeatureService;

import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class EndpointRestrictionService {

    private final LicensedFeatureService licensedFeatureService;

    @Inject
    public EndpointRestrictionService(LicensedFeatureService licensedFeatureService) {
        this.licensedFeatureService = licensedFeatureService;
    }

    /**
     * Check whether the collections satisfy the license restrictions. If there are no restrictions, this returns true.
     */
    public boolean satisfiesEndpointRestrictions(Collection collection1, Collection collection2) {
        Preconditions.checkNotNull(collection1, "Must provide the first collection");
        Preconditions.checkNotNull(collection2, "Must provide the second collection");
        // An empty Optional means the feature carries no data, and orElse(true) turns that into
        // "no restriction".
        return licensedFeatureService.getLicensedFeatureData(IntegrationFeatures.ENDPOINT_RESTRICTIONS)
                .map(r -> satisfiesEndpointRestrictions(r, collection1, collection2)).orElse(true);
    }

    boolean satisfiesEndpointRestrictions(EndpointRestrictions restrictions, Collection collection1,
            Collection collection2) {
        // Allowed when neither the necessity check nor the pair check restricts, or when the pair
        // is explicitly allowed, which overrides both. Example: necessary = {"a"}, allowed =
        // {("b", "c")}; collections of kinds "c" and "b" fail the necessity check, yet the
        // explicit match returns true.
        return (!(endpointsRestrictedByNecessity(restrictions, collection1, collection2)
                || endpointsRestrictedByPairs(restrictions, collection1, collection2)))
                || endpointPairExplicitlyAllowed(restrictions, collection1, collection2);
    }

    private boolean endpointsRestrictedByPairs(EndpointRestrictions restrictions, Collection collection1,
            Collection collection2) {
        // With no restricted pairs configured this is false, so only the necessity check can
        // restrict.
        return shouldCheckRestrictedEndpointPairs(restrictions)
                && isRestrictedEndpointPair(restrictions, collection1, collection2);
    }

    private boolean endpointsRestrictedByNecessity(EndpointRestrictions restrictions, Collection collection1,
            Collection collection2) {
        // Restricts only when necessary endpoints are configured and neither collection has one of
        // those kinds; one match on either side is enough to pass.
        return shouldCheckNecessaryEndpoints(restrictions)
                && !hasNecessaryEndpoint(restrictions, collection1, collection2);
    }

    private boolean endpointPairExplicitlyAllowed(EndpointRestrictions restrictions, Collection collection1,
            Collection collection2) {
        // With an empty allowed set nothing is overridden, leaving the result to the two
        // restricting checks.
        return shouldCheckExplicitlyAllowedPairs(restrictions)
                && isExplicitlyAllowedEndpointPair(restrictions, collection1, collection2);
    }

    private boolean shouldCheckNecessaryEndpoints(EndpointRestrictions restrictions) {
        return !restrictions.getNecessaryEndpoints().isEmpty();
    }

    private boolean hasNecessaryEndpoint(EndpointRestrictions restrictions, Collection collection1,
            Collection collection2) {
        return isNecessaryEndpoint(restrictions, collection1) || isNecessaryEndpoint(restrictions, collection2);
    }

    private boolean isNecessaryEndpoint(EndpointRestrictions restrictions, Collection collection) {
        // A collection that is not a RepositoryCollection maps to false, so it can never supply
        // the necessary endpoint.
        return toRepositoryCollection(collection).map(rc -> isNecessaryEndpoint(restrictions, rc)).orElse(false);
    }

    private boolean isNecessaryEndpoint(EndpointRestrictions restrictions, RepositoryCollection collection) {
        return restrictions.getNecessaryEndpoints().contains(collection.getRepositoryHandle().getConnectorKind());
    }

    private boolean shouldCheckRestrictedEndpointPairs(EndpointRestrictions restrictions) {
        return !restrictions.getRestrictedEndpointPairs().isEmpty();
    }

    private boolean shouldCheckExplicitlyAllowedPairs(EndpointRestrictions restrictions) {
        return !restrictions.getExplicitlyAllowedEndpointPairs().isEmpty();
    }

    private boolean isRestrictedEndpointPair(EndpointRestrictions restrictions, Collection collection1,
            Collection collection2) {
        return matchesEndpointPairs(collection1, collection2, restrictions.getRestrictedEndpointPairs());
    }

    private boolean isExplicitlyAllowedEndpointPair(EndpointRestrictions restrictions, Collection collection1,
            Collection collection2) {
        return matchesEndpointPairs(collection1, collection2, restrictions.getExplicitlyAllowedEndpointPairs());
    }

    private boolean matchesEndpointPairs(Collection collection1, Collection collection2,
            Set<EndpointPair> endpointPairs) {
        // Both collections must resolve to repository handles; if either is not a
        // RepositoryCollection the Optional chain is empty and the result is false. Otherwise any
        // pair matching the two handles in either order gives true, and an empty pair set gives
        // false.
        return toRepositoryCollection(collection1)
                .map(RepositoryCollection::getRepositoryHandle).flatMap(
                        repository1 -> toRepositoryCollection(collection2).map(RepositoryCollection::getRepositoryHandle)
                                .map(
                                        repository2 -> endpointPairs.stream()
                                                .anyMatch(p -> p.matches(repository1,
                                                        repository2))))
                .orElse(false);
    }

    /**
     * Plain instanceof narrowing; callers reach this only after the public method's null checks.
     */
    private Optional<RepositoryCollection> toRepositoryCollection(Collection collection) {
        if (collection instanceof RepositoryCollection) {
            return Optional.of((RepositoryCollection) collection);
        } else {
            return Optional.empty();
        }
    }

}
