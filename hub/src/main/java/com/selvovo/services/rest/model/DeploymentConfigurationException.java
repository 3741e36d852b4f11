/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.selvovo.services.rest.model;

public class DeploymentConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DeploymentConfigurationException(String string) {
        super(string);
    }
}
