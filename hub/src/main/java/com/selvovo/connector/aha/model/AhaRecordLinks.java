/*
 * Reads the record_links list, returning the deserialized list itself or an empty list when the
 * key is absent.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class AhaRecordLinks {

    @SerializedName("record_links")
    private List<AhaRecordLink> recordLinks;

    public List<AhaRecordLink> getRecordLinks() {
        return this.recordLinks == null ? Collections.emptyList() : this.recordLinks;
    }

}
