/*
 * Contract for Jama objects that expose a nullable numeric id and name.
 */
package com.selvovo.connector.jama.model;

import org.eclipse.jdt.annotation.Nullable;

public interface JamaValueWithLabelObject {
    @Nullable
    Long getId();

    @Nullable
    String getName();
}
