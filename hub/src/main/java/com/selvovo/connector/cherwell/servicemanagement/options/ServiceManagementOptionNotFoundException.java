/*
 * Connector exception that the standard field options lookup catches, returning an empty option
 * list instead of failing.
 */
package com.selvovo.connector.cherwell.servicemanagement.options;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class ServiceManagementOptionNotFoundException extends ConnectorException {
    private static final long serialVersionUID = 1L;

    public ServiceManagementOptionNotFoundException(String message) {
        super(message);
    }
}
