/*
 * Gson model for a response whose "data" array holds schema fields; getFields returns an empty
 * list when that array was absent.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class HpNgaSchemaFieldCollection {
    @SerializedName("data")
    private List<HpNgaSchemaField> fields;

    public List<HpNgaSchemaField> getFields() {
        return MoreObjects.firstNonNull(fields, Collections.emptyList());
    }
}
