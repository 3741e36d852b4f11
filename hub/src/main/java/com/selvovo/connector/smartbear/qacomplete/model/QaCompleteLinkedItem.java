package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes one link between QAComplete entities as read from JSON, with the link id, entity ids,
 * linked entity code and title, each of which may be null. Getters expose only the link id and the
 * linked entity's code and id.
 */
public class QaCompleteLinkedItem {
    @SerializedName("link_id")
    @Nullable
    private Long linkId;

    @SerializedName("entity_id")
    @Nullable
    private Long entityId;

    @SerializedName("linked_entity_code")
    @Nullable
    private String linkedEntityCode;

    @SerializedName("linked_entity_id")
    @Nullable
    private Long linkedEntityId;

    @SerializedName("title")
    @Nullable
    private String title;

    @Nullable
    public Long getLinkId() {
        return this.linkId;
    }

    @Nullable
    public String getLinkedEntityCode() {
        return this.linkedEntityCode;
    }

    @Nullable
    public Long getLinkedEntityId() {
        return this.linkedEntityId;
    }
}
