/*
 * Gson model of one test suite to test link: the suite (under "test_suite") and the test as
 * entities, plus a type and an id, any of which is null if absent from the JSON.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaTestSuiteLinkToTest {

    @SerializedName("test_suite")
    private HpNgaEntity testSuite;
    private HpNgaEntity test;
    private String type;
    private String id;

    @Nullable
    public HpNgaEntity getTestSuite() {
        return testSuite;
    }

    @Nullable
    public HpNgaEntity getTest() {
        return test;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getId() {
        return id;
    }
}
