/*
 * Unchecked exception built only from a cause, so RuntimeException derives its message from that
 * cause.
 */
package com.selvovo.hub.exceptions;

public class MySqlFourByteCharacterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MySqlFourByteCharacterException(Throwable cause) {
        super(cause);
    }

}
