/*
 * Reads one page of items from either a features or an ideas array, returning an empty list when
 * neither is present.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AhaItemsListPayload extends AhaPaginatedResponse {
    @SerializedName(value = "features", alternate = { "ideas" })
    private AhaItem[] items;

    public List<AhaItem> getItems() {
        return this.items == null ? Collections.emptyList() : Arrays.asList(this.items);
    }
}
