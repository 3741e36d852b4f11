/*
 * Applies an artifact delta to Innovator. The item's current id is looked up from the delta's
 * config id, and the delta's converted fields are sent as a PATCH to that item. Multi-value link
 * and multi-person relationships are then updated by separate helpers that receive the same client
 * and delta.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.aras.innovator.convert.InnovatorToModelConverter;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import javax.inject.Inject;

public class InnovatorUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Override
    protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
        String itemId = InnovatorItemIdentityFetcher.fetchItemId(restClient, getConfigId(delta));
        restClient.createPatch("/{#type}('{id}')", itemId)
                .execute(InnovatorItem.class, convert(delta));
        // The relationship updaters run only after the PATCH call; if it throws, neither updater
        // runs.
        new InnovatorMultiArtifactLinkUpdater(restClient, delta).updateLinks();
        new InnovatorMultiPersonUpdater(restClient, delta).updateUsers();
    }

    private String getConfigId(ArtifactDelta delta) {
        return delta.toArtifact().getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID);
    }

    private InnovatorItem convert(ArtifactDelta delta) {
        return new InnovatorToModelConverter(conversions.forEntity(delta), delta).convert();
    }
}
