package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * List response whose underlying list may be null. Callers should use getObjects, which never
 * returns null.
 */
public interface BugzillaAbstractApiListResponse<T> {
    public List<T> getUnderlyingObjects();

    /**
     * Return a list of objects. Returns an empty list if there are no objects.
     */
    public default List<T> getObjects() {
        // A null underlying list becomes an empty immutable list.
        return MoreObjects.<List<T>> firstNonNull(getUnderlyingObjects(), ImmutableList.<T> of());
    }

    public default Stream<T> getStream() {
        return getObjects().stream();
    }

    /**
     * Return a single object. If there are multiple objects an exception is thrown.
     * 
     * @throw IllegalStateException if there is more than one
     */
    public default Optional<T> getSingleObject() {
        List<T> objectList = getObjects();
        // Zero objects gives an empty Optional. Two or more throw IllegalStateException instead of
        // picking one.
        Preconditions.checkState(objectList.size() <= 1, "Expecting at most one result");

        return objectList.isEmpty() ? Optional.empty() : Optional.of(objectList.get(0));
    }
}
