/*
 * Generic Gson-mapped page of subobjects, typed by subclasses so that items deserialize as
 * attachments or as comments. Its fields are protected and nullable, and the items getter returns
 * an immutable copy that is empty when the key was absent.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * This JSON object is in the format:
 * 
 * <pre>
 * "items"
 * "total"
 * "page"
 * "page_size"
 * </pre>
 */
public class QaSymphonySubobjectsResult<T extends QaSymphonySubobject> {

    @SerializedName("items")
    protected @Nullable
    List<T> subobjects;

    @SerializedName("total")
    protected @Nullable
    Long total;

    @SerializedName("page")
    protected @Nullable
    Long page;

    @SerializedName("page_size")
    protected @Nullable
    Long pageSize;

    /**
     * ImmutableList.copyOf throws on null elements, so a null entry in items makes this call fail.
     */
    public @NonNull
    List<T> getSubobjects() {
        return subobjects == null ? ImmutableList.of() : ImmutableList.copyOf(subobjects);
    }

    public @Nullable
    Long getTotal() {
        return total;
    }

    public @Nullable
    Long getPage() {
        return page;
    }

    public @Nullable
    Long getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        // The items are left out of the text; only the paging numbers are reported.
        return MoreObjects.toStringHelper(this).add("total", total).add("page", page).add("pageSize", pageSize)
                .toString();
    }
}
