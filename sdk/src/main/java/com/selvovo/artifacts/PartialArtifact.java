package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Revision;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Some of the values of an artifact, such as a search result with its handle fields, revision and summary. An
 * {@link Artifact} is the partial artifact that holds all values.
 */
public class PartialArtifact extends CreatableEntity {

	private final ArtifactRepositoryHandle repositoryHandle;
	private final @Nullable ArtifactHandle handle;
	private final boolean artifact;

	/**
	 * A partial artifact of an artifact that exists in the repository.
	 * 
	 * @param values
	 *            the values found; a full {@link Artifact} makes this partial artifact hold the whole artifact
	 * @param handle
	 *            the handle of the artifact
	 */
	public PartialArtifact(Entity values, ArtifactHandle handle) {
		// Passes true for created, since this constructor is for artifacts that already exist in
		// the repository.
		super(values.getSchema(), values, true);
		this.handle = Preconditions.checkNotNull(handle, "Must provide a handle");
		this.repositoryHandle = handle.getRepositoryHandle();
		// isArtifact is true only when the given values are a full Artifact.
		this.artifact = values instanceof Artifact;
	}

	/**
	 * For an {@link Artifact}, whose handle comes from its values.
	 */
	PartialArtifact(Schema schema, Entity values, boolean created, ArtifactRepositoryHandle repositoryHandle) {
		super(schema, values, created);
		// No handle is kept on this path, so toHandle of this class throws NullPointerException
		// for such objects.
		this.handle = null;
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repository handle");
		// This path always builds a full artifact.
		this.artifact = true;
	}

	public ArtifactHandle toHandle() {
		return Preconditions.checkNotNull(handle);
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	/**
	 * @return the revision of the artifact, or null if there is none
	 */
	public @Nullable Revision getRevision() {
		// The schema is checked first, so a schema without a revision field gives null.
		return getSchema().hasField(StandardFields.REVISION) ? getAttribute(StandardFields.REVISION) : null;
	}

	/**
	 * @return true if this holds all the values of the artifact
	 */
	public boolean isArtifact() {
		return artifact;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{repository=" + repositoryHandle + ", " + super.toString() + "}";
	}
}
