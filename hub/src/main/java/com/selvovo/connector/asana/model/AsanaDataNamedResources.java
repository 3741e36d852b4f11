/*
 * One page of named resources from a listing reply, with next-page info inherited.
 */
package com.selvovo.connector.asana.model;

import java.util.List;

@SuppressWarnings("nullness")
public class AsanaDataNamedResources extends AsanaPagedResponse {

    private List<AsanaNamedResource> data;

    public List<AsanaNamedResource> getData() {
        return data;
    }
}
