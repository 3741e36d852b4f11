/*
 * Base for response envelopes that carry a metadata member, and list responses extend it.
 * getMetadata treats the metadata as mandatory, so an envelope without it throws
 * ConnectorException instead of returning null.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a generic response envelope limited to just providing the metadata.
 */
abstract public class QaCompleteResponse {
    @Nullable
    @SerializedName("metadata")
    private QaCompleteResponseMetadata metadata;

    @NonNull
    public QaCompleteResponseMetadata getMetadata() {
        if (null == this.metadata) {
            throw new ConnectorException("Could not retrieve metadata because its value is null");
        }

        return Preconditions.checkNotNull(this.metadata);
    }
}
