/*
 * Defines a change as a function from an entity handle, which may be null, to an optional
 * replacement handle.
 */
package com.selvovo.hub.repository.artifact.change;

import com.selvovo.artifacts.Entity;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Functional interface for changing an entity handle.
 * 
 */
public interface HandleChange<T extends Entity> extends Function<T, Optional<T>> {

    @Override
    Optional<T> apply(@Nullable T handle);
}
