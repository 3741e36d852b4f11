/*
 * Fetches one Jama item, or its latest version number, with one GET per call through the given
 * REST client. Each call throws rather than returning null.
 */
package com.selvovo.connector.jama.crud.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaRestRetrievedItem;
import com.selvovo.connector.jama.model.rest.JamaRestVersion;
import com.selvovo.connector.jama.model.rest.JamaRestVersionData;

import java.util.List;

public class JamaRestRetrieveItemOperation {
    private final RestClient restClient;

    public JamaRestRetrieveItemOperation(RestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * Does not contain version
     *
     * @param id
     *            item id to retrieve
     * @return item
     */
    public JamaItem getItemByIdWithoutVersion(Long id) {
        // The id is concatenated as is, so a null id becomes the text "null" in the path.
        String path = "{#base}/items/" + id;
        return Preconditions
                .checkNotNull(restClient.createGet(path).execute(JamaRestRetrievedItem.class).getPayload().getItem());
    }

    public Long getMostRecentVersion(Long id) {
        // maxResults=1 caps the list at one entry. The check below then requires exactly one
        // entry, so an item with no versions fails with an IllegalStateException that names the
        // id.
        String path = "{#base}/items/" + id + "/versions?maxResults=1";
        List<JamaRestVersion> versions = restClient.createGet(path).execute(JamaRestVersionData.class).getPayload()
                .getVersions();
        Preconditions.checkState(versions.size() == 1,
                "Retrieved an unexpected number of versions for item with id = %s", id);
        return Preconditions.checkNotNull(versions.get(0).getVersionNumber());
    }
}
