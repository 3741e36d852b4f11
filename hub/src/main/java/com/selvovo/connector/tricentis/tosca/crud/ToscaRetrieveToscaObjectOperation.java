/*
 * Fetches a single Tosca object by unique id from the workspace given at construction, with a GET
 * to the workspace's object path, and returns the parsed payload.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

public class ToscaRetrieveToscaObjectOperation {

    private final RestClient client;
    private final String workspaceId;

    public ToscaRetrieveToscaObjectOperation(RestClient client, String workspaceId) {
        this.client = client;
        this.workspaceId = workspaceId;
    }

    public ToscaObject retrieveObject(String id) {
        return client.createGet("/{workspace}/object/{id}", workspaceId, id).execute(ToscaObject.class).getPayload();
    }
}
