/*
 * Unchecked exception carrying only a message, with no cause.
 */
package com.selvovo.hub.http.error;

public class DeploymentConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DeploymentConfigurationException(String message) {
        super(message);
    }
}
