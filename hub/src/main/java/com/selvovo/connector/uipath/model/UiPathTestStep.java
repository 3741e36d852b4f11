/*
 * Test step item that also carries an order number, exposed as its position.
 */
package com.selvovo.connector.uipath.model;

public class UiPathTestStep extends UiPathItem {
    private Integer orderNo;

    public Integer getPosition() {
        return orderNo;
    }
}
