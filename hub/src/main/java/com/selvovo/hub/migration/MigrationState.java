/*
 * Value object wrapping a non-null migration identifier, with equality, hashing and toString all
 * based on that one string.
 */
package com.selvovo.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class MigrationState {

    private final String migrationIdentifier;

    /**
     * Both create and the package-private constructor reject a null identifier with
     * NullPointerException.
     */
    public static MigrationState create(String identifier) {
        return new MigrationState(identifier);
    }

    MigrationState(String migrationIdentifier) {
        this.migrationIdentifier = checkNotNull(migrationIdentifier);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a MigrationState, even
        // with the same identifier.
        if (getClass() != o.getClass()) {
            return false;
        }
        MigrationState other = (MigrationState) o;
        return Objects.equal(migrationIdentifier, other.migrationIdentifier);
    }

    @Override
    public int hashCode() {
        return migrationIdentifier.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("migrationIdentifier", migrationIdentifier).toString();
    }
}
