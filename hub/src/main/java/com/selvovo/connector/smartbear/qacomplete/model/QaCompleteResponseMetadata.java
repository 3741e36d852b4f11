/*
 * Holds the result_set block inside a response's metadata, reached through
 * QaCompleteResponse.getMetadata. The block is mandatory: getResultSet throws ConnectorException
 * when it is absent, so callers get either a non-null value or an exception.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents response metadata that is explicitly returned.
 */
public class QaCompleteResponseMetadata {
    @Nullable
    @SerializedName("result_set")
    private QaCompleteResultSet resultSet;

    @NonNull
    public QaCompleteResultSet getResultSet() {
        if (null == this.resultSet) {
            throw new ConnectorException("Could not retrieve result set because its value is null");
        }

        return Preconditions.checkNotNull(this.resultSet);
    }
}
