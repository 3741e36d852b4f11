/*
 * Gson-mapped history query response holding a total and a list of entries; two getters pick an
 * entry from either end of the list.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyQueryObjectHistoryResponse {
    @SerializedName("total")
    private @Nullable
    Integer totalItems;

    @SerializedName("items")
    private @Nullable
    List<QaSymphonyHistory> items;

    QaSymphonyQueryObjectHistoryResponse() {
    }

    /**
     * Items are treated as ordered newest first: index 0 is returned here, and the last index by
     * getEarliestHistoryItem. With three items these are items 0 and 2. Both return null when the
     * list is missing or empty.
     */
    public @Nullable
    QaSymphonyHistory getMostRecentHistoryItem() {
        List<QaSymphonyHistory> localItems = items;
        if (localItems != null && !localItems.isEmpty()) {
            return localItems.get(0);
        }
        return null;
    }
    
    public @Nullable
    Integer getTotalItems() {
        return totalItems;
    }

    public QaSymphonyHistory getEarliestHistoryItem() {
        List<QaSymphonyHistory> localItems = items;
        if (localItems != null && !localItems.isEmpty()) {
            return localItems.get(localItems.size() - 1);
        }
        return null;
    }
}
