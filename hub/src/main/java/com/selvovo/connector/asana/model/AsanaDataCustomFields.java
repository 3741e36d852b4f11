/*
 * One page of custom fields from a listing reply, with next-page info inherited.
 */
package com.selvovo.connector.asana.model;

import java.util.List;

@SuppressWarnings("nullness")
public class AsanaDataCustomFields extends AsanaPagedResponse {
    private List<AsanaCustomField> data;

    public List<AsanaCustomField> getData() {
        return data;
    }
}
