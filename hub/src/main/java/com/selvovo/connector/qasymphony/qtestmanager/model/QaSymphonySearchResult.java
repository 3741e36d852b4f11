/*
 * Gson-mapped page of a search, holding the matched objects plus a page number and a total count,
 * each key optional.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * This JSON object is in the format:
 * 
 * <pre>
 * {object}
 * "items"
 * "total"
 * "page"
 * </pre>
 */
public class QaSymphonySearchResult {

    @SerializedName("items")
    private @Nullable
    List<QaSymphonyObject> items;

    @SerializedName("page")
    private @Nullable
    Integer pageNumber;

    @SerializedName("total")
    private @Nullable
    Integer totalItemCount;

    QaSymphonySearchResult() {
    }

    /**
     * Returns an immutable copy, empty when items is absent, so callers can iterate without a null
     * check. ImmutableList.copyOf throws on null elements.
     */
    public @NonNull
    List<QaSymphonyObject> getItems() {
        return items == null ? ImmutableList.of() : ImmutableList.copyOf(items);
    }

    public @Nullable
    Integer getPageNumber() {
        return pageNumber;
    }

    public @Nullable
    Integer getTotalItemCount() {
        return totalItemCount;
    }
}
