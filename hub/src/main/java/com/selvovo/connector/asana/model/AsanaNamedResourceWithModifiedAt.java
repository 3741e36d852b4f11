/*
 * A common view of a named Asana resource that also reports its last-modified time.
 */
package com.selvovo.connector.asana.model;

public interface AsanaNamedResourceWithModifiedAt {

    public abstract String getGid();

    public abstract String getName();

    public abstract String getModifiedAt();

    public abstract String getResourceType();

}
