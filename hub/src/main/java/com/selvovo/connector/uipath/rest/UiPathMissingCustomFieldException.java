/*
 * Signals a 404 about a missing custom field value; the response processor creates it instead of a
 * generic not-found error.
 */
package com.selvovo.connector.uipath.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class UiPathMissingCustomFieldException extends ConnectorException {

    private static final long serialVersionUID = 1L;

    public UiPathMissingCustomFieldException(String message) {
        super(message);
    }

}
