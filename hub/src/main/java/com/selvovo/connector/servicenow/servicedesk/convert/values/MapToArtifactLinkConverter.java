/*
 * Converts a reference map from the service desk into an ArtifactLink. It pulls the referenced id
 * out of the map and hands it, together with the injected options provider, builders and REST
 * client, to the inherited convert method, which returns null for a null id.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class MapToArtifactLinkConverter extends ServiceDeskArtifactLinkConverter
        implements ToEntityValueConverter<Map<String, Object>, ArtifactLink> {
    @Inject
    private RestClient client;
    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactLinkBuilder linkBuilder;

    private final ServiceDeskReferenceValueRetriever referenceValueRetriever = new ServiceDeskReferenceValueRetriever();

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, Map<String, Object> value) {
        // A map without a string "value" entry holds no id, so null is passed on and no link is made.
        String referenceValue = value.get("value") instanceof String ? referenceValueRetriever.getReferenceValue(value)
                : null;
        // A null referenceValue makes convert return null before any option lookup or REST call.
        return convert(entity, field, referenceValue, optionsProvider, handleBuilder, linkBuilder, client);
    }
}
