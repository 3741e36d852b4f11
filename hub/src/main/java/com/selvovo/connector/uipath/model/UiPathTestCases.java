/*
 * Wraps a list of test case ids, stored as given and with no getter.
 */
package com.selvovo.connector.uipath.model;

import java.util.List;

public class UiPathTestCases {
    private final List<String> testCaseIds;

    public UiPathTestCases(List<String> testCaseIds) {
        this.testCaseIds = testCaseIds;
    }
}
