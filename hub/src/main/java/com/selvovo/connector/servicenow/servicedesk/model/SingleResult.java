/*
 * Generic wrapper for a response whose payload sits under a single "result" key. The nested
 * subclasses fix the type argument so Gson can be given a concrete class.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class SingleResult<T> {

    @SerializedName(value = "result")
    private T result;

    public @Nullable T getResult() {
        return result;
    }

    public static class ServiceDeskArtifactResult extends SingleResult<ServiceDeskArtifact> {
    }

    public static class SysUserResult extends SingleResult<SysUser> {
    }

    public static class FieldMetadataResult extends SingleResult<ServiceDeskFieldMetadata> {
    }
}
