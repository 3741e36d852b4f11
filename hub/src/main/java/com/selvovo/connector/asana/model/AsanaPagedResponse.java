/*
 * Base for paged listing replies; a null next_page marks the last page.
 */
package com.selvovo.connector.asana.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("nullness")
public abstract class AsanaPagedResponse {

    @SerializedName("next_page")
    private AsanaNextPage nextPage;

    public boolean hasNextPage() {
        return nextPage != null;
    }

    /**
     * Call only after hasNextPage returns true, because nextPage is otherwise null.
     */
    public String getNextPagePath() {
        return nextPage.getPath();
    }
}
