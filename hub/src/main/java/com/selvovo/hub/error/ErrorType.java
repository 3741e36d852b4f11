package com.selvovo.hub.error;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;

import org.eclipse.jdt.annotation.Nullable;

public interface ErrorType {

    /**
     * Get the severe-ness of the error
     */
    public Status.Severity getSeverity();

    /**
     * Get the impact of this error.
     */
    public ErrorImpact getImpact();

    /**
     * Get the code of this error.
     */
    public String getCode();

    /**
     * Get a message describing the error.
     */
    public String getMessage();

    /**
     * Get a more detailed message describing the error.
     */
    public RichText getDetailedMessage();

    /**
     * Get the type of {@link Throwable} that represents this kind of error
     * 
     * @return the type of {@link Throwable} that represents this kind of error, or null if none.
     */
    public @Nullable Class<? extends Throwable> getExceptionType();
}
