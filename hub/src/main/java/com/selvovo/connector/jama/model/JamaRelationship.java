/*
 * Links two Jama items, holding the source item id, target item id, relationship type id and its
 * own id. It works as a page-visitor result when relationships are read. When writing, the setters
 * fill the from, to and type ids; the id has no setter.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.rest.JamaRestPageVisitorResult;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRelationship implements JamaRestPageVisitorResult {
    @SerializedName("id")
    private Long id;

    @SerializedName("fromItem")
    private Long fromItemId;

    @SerializedName("toItem")
    private Long toItemId;

    @SerializedName("relationshipType")
    private Long relationshipTypeId;

    @Nullable
    public Long getId() {
        return id;
    }

    @Nullable
    public Long getFromItemId() {
        return fromItemId;
    }

    @Nullable
    public Long getToItemId() {
        return toItemId;
    }

    @Nullable
    public Long getRelationshipTypeId() {
        return relationshipTypeId;
    }

    public void setFromItemId(Long fromItemId) {
        this.fromItemId = fromItemId;
    }

    public void setToItemId(Long toItemId) {
        this.toItemId = toItemId;
    }

    public void setRelationshipTypeId(Long relationshipTypeId) {
        this.relationshipTypeId = relationshipTypeId;
    }

}
