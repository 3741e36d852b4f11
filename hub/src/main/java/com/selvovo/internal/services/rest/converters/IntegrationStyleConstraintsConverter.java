/*
 * Builds the REST view of an integration style's constraints. Its three arities are mapped through
 * a local switch, its two collection types go through the injected collection type converter, and
 * six capability flags are copied as they are.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.IntegrationStyleConstraints;
import com.selvovo.services.rest.model.RestIntegrationStyleConstraints;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationStyleConstraintsConverter {

    private final CollectionTypeConverter collectionTypeConverter;

    @Inject
    public IntegrationStyleConstraintsConverter(CollectionTypeConverter collectionTypeConverter) {
        this.collectionTypeConverter = collectionTypeConverter;
    }

    public RestIntegrationStyleConstraints toRest(IntegrationStyleConstraints service) {
        // Arguments are positional, so their order must match the REST constructor: right
        // repository, left collection and right collection per repository arities come first, then
        // left and right collection types.
        return new RestIntegrationStyleConstraints(
                toRestArity(service.getRightRepositoryArity()),
                toRestArity(service.getLeftCollectionArity()),
                toRestArity(service.getRightCollectionPerRepositoryArity()),
                collectionTypeConverter.toRest(service.getLeftCollectionType()),
                collectionTypeConverter.toRest(service.getRightCollectionType()),
                service.isRoutingSupported(),
                service.isKeyLookupSupported(),
                service.isArtifactUpdateSupported(),
                service.isCommentFlowSupported(),
                service.isAttachmentFlowSupported(),
                service.isTestStepFlowSupported());
    }

    private RestIntegrationStyleConstraints.Arity toRestArity(IntegrationStyleConstraints.Arity service) {
        switch (service) {
        case ONE:
            return RestIntegrationStyleConstraints.Arity.ONE;
        case MANY:
            return RestIntegrationStyleConstraints.Arity.MANY;
        // Any arity other than ONE or MANY fails with IllegalStateException naming the value, so a
        // new arity needs its own case here.
        default:
            throw new IllegalStateException(service.toString());
        }
    }
}
