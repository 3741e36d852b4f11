/*
 * Gson wrapper whose "data" array holds test suite to test links; getEntities substitutes an empty
 * list when the array is absent, so callers need no null check.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class HpNgaTestSuiteLinkToTestCollection {

    @SerializedName("data")
    private List<HpNgaTestSuiteLinkToTest> linkEntities;

    public List<HpNgaTestSuiteLinkToTest> getEntities() {
        return MoreObjects.firstNonNull(linkEntities, Collections.emptyList());
    }
}
