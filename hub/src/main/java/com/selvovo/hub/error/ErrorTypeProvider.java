/*
 * Contract for anything that supplies a set of ErrorType definitions.
 */
package com.selvovo.hub.error;

import java.util.Set;

public interface ErrorTypeProvider {

    public Set<ErrorType> getErrorTypes();
}
