/*
 * Reads one page of named items from whichever array the response carries and returns them as a
 * list.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AhaBasicItemsResponse extends AhaPaginatedResponse {

    /**
     * Gson fills this from releases, workflows or idea_categories; if several appear, the last one
     * read wins.
     */
    @SerializedName(value = "releases", alternate = { "workflows", "idea_categories" })
    private AhaBasicItem[] items;

    public List<AhaBasicItem> getBasicItemsAsList() {
        // A missing array gives an empty list.
        return this.items == null ? Collections.emptyList() : Arrays.asList(this.items);
    }

}
