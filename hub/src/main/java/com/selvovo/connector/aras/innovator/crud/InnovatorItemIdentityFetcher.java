/*
 * Turns a config id into the id of a matching item by filtering on config_id and keeping only the
 * first result. Both methods throw ArtifactNotFoundException when nothing matches. fetchItemId
 * fills the path from the {#type} placeholder, while fetchItemIdForType takes the item type as an
 * explicit first path variable.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;

public class InnovatorItemIdentityFetcher {

    public static String fetchItemId(final RestClient restClient, final String configId) {
        InnovatorItem item = restClient //
                .createGet("/{#type}?$filter=config_id+eq+'{configId}'", configId) //
                .execute(InnovatorResponse.class) //
                .getPayload() //
                .getFirstValue();
        if (item == null) {
            throw new ArtifactNotFoundException();
        }
        return item.getIdChecked();
    }

    /**
     * Used when the item belongs to a different type than the one bound to {#type}, as with link
     * targets.
     */
    public static String fetchItemIdForType(final RestClient restClient, final String configId,
            final String itemType) {
        InnovatorItem item = restClient.createGet("/{type}?$filter=config_id+eq+'{configId}'", itemType, configId) //
                .execute(InnovatorResponse.class) //
                .getPayload() //
                .getFirstValue();
        if (item == null) {
            throw new ArtifactNotFoundException();
        }
        return item.getIdChecked();
    }

    private InnovatorItemIdentityFetcher() {
    }

}
