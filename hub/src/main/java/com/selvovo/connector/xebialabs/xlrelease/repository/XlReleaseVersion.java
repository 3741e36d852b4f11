/*
 * Holds a server version string and compares versions by major, minor and patch. The constructor
 * splits the string on dots. Missing or non-numeric parts become 0 and parts after the third are
 * ignored. Equality and hashing use only the three numbers, so "9.0" equals "9.0.0", while
 * toString returns the original text. Two helpers compare against 8.2.0 and 9.0.0.
 */
package com.selvovo.connector.xebialabs.xlrelease.repository;

import com.google.common.primitives.Ints;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseVersion implements Comparable<XlReleaseVersion> {
    private final String version;

    private final int major;
    private final int minor;
    private final int patch;

    public XlReleaseVersion(String versionString) {
        this.version = versionString;
        major = parseVersionParts(0);
        minor = parseVersionParts(1);
        patch = parseVersionParts(2);
    }

    /**
     * Re-splits the whole string on each call; for "8.2" position 2 is out of range and gives 0.
     */
    private int parseVersionParts(int pos) {
        String[] parts = version.split("\\.");
        if (parts.length > pos) {
            // tryParse returns null for non-numbers, so "9.1.x" gets patch 0.
            return Ints.tryParse(parts[pos]) == null ? 0 : Ints.tryParse(parts[pos]);
        } else {
            return 0;
        }
    }

    /**
     * True for 8.2.0 and anything later; "8.10" counts, since minor 10 is compared as a number.
     */
    public boolean is820OrHigher() {
        return compareTo(new XlReleaseVersion("8.2.0")) >= 0;
    }

    public boolean is900OrHigher() {
        return compareTo(new XlReleaseVersion("9.0.0")) >= 0;
    }

    @Override
    public int compareTo(@Nullable XlReleaseVersion other) {
        if (other == null) {
            // Null sorts below any version.
            return 1;
        } else if (major != other.major) {
            // The first differing part decides the result: 8.2.0 against 9.0.0 gives 8 - 9 = -1.
            return major - other.major;
        } else if (minor != other.minor) {
            return minor - other.minor;
        } else if (patch != other.patch) {
            return patch - other.patch;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        } else {
            return compareTo((XlReleaseVersion) obj) == 0;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same three numbers as compareTo, so versions that are equal always hash
        // equally.
        final int prime = 31;
        int result = 1;
        result = prime * result + major;
        result = prime * result + minor;
        result = prime * result + patch;
        return result;
    }

    @Override
    public String toString() {
        return version;
    }

}
