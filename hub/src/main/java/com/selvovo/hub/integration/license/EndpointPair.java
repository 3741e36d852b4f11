/*
 * Holds a pair of connector kinds and tests whether two repository handles carry those kinds,
 * accepting either order. Equality and hashing compare the two kinds in the order given. So a pair
 * built as (a, b) is not equal to one built as (b, a), even though both match the same
 * repositories.
 */
package com.selvovo.hub.integration.license;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepositoryHandle;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class EndpointPair {

    private final String connectorKind1;
    private final String connectorKind2;

    public EndpointPair(String connectorKind1, String connectorKind2) {
        // Rejecting null or empty kinds here lets matchesKind call equals on the stored kind with
        // no null check.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(connectorKind1), "Must provide connectorKind1");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(connectorKind2), "Must provide connectorKind2");
        this.connectorKind1 = connectorKind1;
        this.connectorKind2 = connectorKind2;
    }

    public boolean matches(ArtifactRepositoryHandle repository1, ArtifactRepositoryHandle repository2) {
        // The second, swapped call makes the match order-free: the pair ("x", "y") matches
        // repositories with kinds "y" and "x". When both stored kinds are equal, the two calls
        // give the same answer.
        return matchesDirectionally(repository1, repository2) || matchesDirectionally(repository2, repository1);
    }

    private boolean matchesDirectionally(ArtifactRepositoryHandle repository1, ArtifactRepositoryHandle repository2) {
        return matchesKind(repository1, connectorKind1) && matchesKind(repository2, connectorKind2);
    }

    private boolean matchesKind(ArtifactRepositoryHandle repository, String connectorKind) {
        // Calling equals on the stored, non-null kind means a repository with a null connector
        // kind simply fails to match instead of throwing.
        return connectorKind.equals(repository.getConnectorKind());
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectorKind1, connectorKind2);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EndpointPair other = (EndpointPair) obj;
        // Order-sensitive on purpose of the fields as stored, unlike matches, so sets of pairs
        // treat (a, b) and (b, a) as distinct entries.
        return Objects.equals(connectorKind1, other.connectorKind1)
                && Objects.equals(connectorKind2, other.connectorKind2);
    }

}
