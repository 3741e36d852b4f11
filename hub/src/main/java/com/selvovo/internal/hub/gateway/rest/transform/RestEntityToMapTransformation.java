/*
 * Turns an Entity into a map for the REST gateway. The entity-to-map logic is inherited, and the
 * artifact model service is passed to it. This class supplies the value conversions that turn
 * URIs, labelled values, dates, persons, durations, rich text and web links into plain
 * representations.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.transform.EntityToMapTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.type.ValueType;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class RestEntityToMapTransformation extends EntityToMapTransformation<Entity> {

    private final Provider<ValueTransformationRegistryBuilderFactory> registryBuilderFactory;

    @Inject
    public RestEntityToMapTransformation(ArtifactModelService artifactModelService,
            Provider<ValueTransformationRegistryBuilderFactory> registryBuilderFactory) {
        super(ValueType.create(Entity.class), artifactModelService);
        // The null check makes a missing provider fail when the object is built, not on first use.
        this.registryBuilderFactory = Preconditions.checkNotNull(registryBuilderFactory);
    }

    @Override
    protected ValueTransformationRegistry valueTransformationRegistry() {
        // The provider is resolved on every call, so each registry is assembled from the factory
        // anew. Here copyDefaults() comes after the specific conversions, while
        // RestMapToEntityTransformation calls it first.
        return registryBuilderFactory.get()
                // Add copies of the defaults for all inbound transformations
                .createBuilder().uriToString().valueWithLabelToLabelString().multiValueWithLabelToLabelString()
                .dateToStringIso8601().personToIdString().multiPersonToMultiIdString().durationToLong()
                .richTextToStringLiteral().addTransformation(RestEntityToMapTransformation.class)
                // Support for WebLinks
                .addTransformation(MultiWebLinkToMultiMapTransformation.class).copyDefaults().create();
    }
}
