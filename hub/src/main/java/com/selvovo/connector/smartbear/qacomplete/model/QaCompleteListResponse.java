/*
 * Generic response that holds a results array alongside the metadata inherited from
 * QaCompleteResponse. Gson cannot resolve an erased T on its own, so each nested subclass binds T
 * to one element type: fields, notes, links, artifacts, files, users or projects. Deserialising
 * into a subclass then yields typed elements.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a response holding a list of results of some type.
 */
abstract public class QaCompleteListResponse<T> extends QaCompleteResponse {
    @Nullable
    @SerializedName("results")
    private List<T> results;

    @NonNull
    public List<T> getResults() {
        // A missing results member reads as an immutable empty list, so absent results and an
        // empty page look alike.
        return (null == this.results) ? Collections.emptyList() : Preconditions.checkNotNull(this.results);
    }

    // CHECKSTYLE:OFF
    public static class QaCompleteMetadataResponse extends QaCompleteListResponse<QaCompleteField> {
    }

    public static class QaCompleteNotesResponse extends QaCompleteListResponse<QaCompleteNote> {
    }

    public static class QaCompleteLinkedItemResponse extends QaCompleteListResponse<QaCompleteLinkedItem> {
    }

    public static class QaCompleteArtifactsResponse extends QaCompleteListResponse<QaCompleteRetrieveArtifact> {
    }

    public static class QaCompleteFilesResponse extends QaCompleteListResponse<QaCompleteFile> {
    }

    public static class QaCompleteUsersResponse extends QaCompleteListResponse<QaCompleteUser> {
    }

    public static class QaCompleteProjectsResponse extends QaCompleteListResponse<QaCompleteProject> {
    }
    // CHECKSTYLE:ON
}
