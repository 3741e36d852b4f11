/*
 * Wraps a new record link under the JSON key record_link, forming a body that Gson serializes.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

public class AhaAddRecordLink {

    @SerializedName("record_link")
    private final AhaNewRecordLink recordLink;

    public AhaAddRecordLink(AhaNewRecordLink recordLink) {
        this.recordLink = recordLink;
    }

}
