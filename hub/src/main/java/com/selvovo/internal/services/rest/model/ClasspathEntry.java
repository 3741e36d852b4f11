/*
 * Describes one classpath location, with a bundle name and version, as a value that cannot change
 * after construction.
 */
package com.selvovo.internal.services.rest.model;

import com.google.common.base.Preconditions;

public class ClasspathEntry {

    private final String location;

    private final String bundleSymbolicName;

    private final String bundleVersion;

    public ClasspathEntry(String location, String bundleSymbolicName, String bundleVersion) {
        // Only the location is checked. A null location throws NullPointerException here, while
        // the bundle name and version are stored as given without any check.
        this.location = Preconditions.checkNotNull(location);
        this.bundleSymbolicName = bundleSymbolicName;
        this.bundleVersion = bundleVersion;
    }

    public String getLocation() {
        return location;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public String getBundleSymbolicName() {
        return bundleSymbolicName;
    }
}
