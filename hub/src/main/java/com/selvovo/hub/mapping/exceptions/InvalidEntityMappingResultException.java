/*
 * Unchecked exception that carries only a message about an invalid entity mapping result.
 */
package com.selvovo.hub.mapping.exceptions;

public class InvalidEntityMappingResultException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidEntityMappingResultException(String message) {
        super(message);
    }

}
