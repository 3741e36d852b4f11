package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Request body for linking to another entity, serialised by Gson under the PascalCase names
 * LinkedEntityCode and LinkedEntityId. Both values are fixed at construction, and neither is
 * checked for null.
 */
public class QaCompleteLinkedItemRequest {
    @SerializedName("LinkedEntityCode")
    @Nullable
    private final String linkedEntityCode;

    @SerializedName("LinkedEntityId")
    @Nullable
    private final Long linkedEntityId;

    public QaCompleteLinkedItemRequest(String linkedEntityCode, Long linkedEntityId) {
        this.linkedEntityCode = linkedEntityCode;
        this.linkedEntityId = linkedEntityId;
    }

    @Nullable
    public Long getLinkedEntityId() {
        return this.linkedEntityId;
    }
}
