package com.selvovo.artifacts;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Identifies a repository: the kind of its connector and its id. Handles are equal by both.
 */
public final class ArtifactRepositoryHandle {

	private final String connectorKind;
	private final String id;

	public ArtifactRepositoryHandle(String connectorKind, String id) {
		// Both parts are non-null, so equals and hashCode need no null checks.
		this.connectorKind = Preconditions.checkNotNull(connectorKind, "Must provide a connector kind");
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
	}

	public String getConnectorKind() {
		return connectorKind;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return true if this handle identifies the given repository
	 */
	public boolean isFor(ArtifactRepository repository) {
		// Only connector kind and id are compared; other repository values do not affect the
		// result.
		return equals(repository.toHandle());
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof ArtifactRepositoryHandle)) {
			return false;
		}
		ArtifactRepositoryHandle other = (ArtifactRepositoryHandle) obj;
		return connectorKind.equals(other.connectorKind) && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectorKind, id);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("connectorKind", connectorKind).add("id", id).toString();
	}
}
