package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Paging figures from response metadata: count, offset and total as boxed Longs. Each is null when
 * its member is absent, so callers must check them before unboxing to avoid a
 * NullPointerException.
 */
public class QaCompleteResultSet {
    @Nullable
    @SerializedName("count")
    private Long count;

    @Nullable
    @SerializedName("offset")
    private Long offset;

    @Nullable
    @SerializedName("total")
    private Long total;

    @Nullable
    public Long getCount() {
        return this.count;
    }

    @Nullable
    public Long getOffset() {
        return this.offset;
    }

    @Nullable
    public Long getTotal() {
        return this.total;
    }
}
