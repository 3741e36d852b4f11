/*
 * Holds a dotted ProCloud Server version as major, minor and build numbers and orders versions
 * numerically, field by field; requiresGuidToken compares against 4.2.64.
 */
package com.selvovo.connector.sparxsystems.procloudserver.repository;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerVersion implements Comparable<ProCloudServerVersion> {

    private final int majorVersion;
    private final int minorVersion;
    private final int buildNumber;

    public ProCloudServerVersion(String repositoryVersion) {

        if (repositoryVersion.isEmpty()){
            throw new IllegalArgumentException("Repository version cannot be empty.");
        }

        // Example: 4.2.64 gives 4, 2 and 64, while 5.1 gives build 0; parts after the third are
        // ignored, and a non-numeric part throws NumberFormatException.
        String[] components = repositoryVersion.split("\\.");
        majorVersion = components.length >= 1 ? Integer.parseInt(components[0]) : 0;
        minorVersion = components.length >= 2 ? Integer.parseInt(components[1]) : 0;
        buildNumber = components.length >= 3 ? Integer.parseInt(components[2]) : 0;
    }

    public int majorVersion() {
        return majorVersion;
    }

    public int minorVersion() {
        return minorVersion;
    }

    public int buildNumber() {
        return buildNumber;
    }

    @Override
    public int compareTo(@Nullable ProCloudServerVersion other) {
        Preconditions.checkNotNull(other);

        // The numeric comparison ranks 4.10.0 above 4.9.0, unlike a plain string comparison.
        if (Integer.compare(majorVersion, other.majorVersion) != 0){
            return Integer.compare(majorVersion, other.majorVersion);
        } else if (Integer.compare(minorVersion, other.minorVersion) != 0){
            return Integer.compare(minorVersion, other.minorVersion);
        } else {
            return Integer.compare(buildNumber, other.buildNumber);
        }
    }

    public boolean requiresGuidToken () {
        // True for 4.2.64 and later: 4.2.63 gives false, and 4.3.0 gives true.
        return compareTo(new ProCloudServerVersion("4.2.64")) >= 0;
    }
}
