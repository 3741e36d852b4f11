/*
 * Holds one file attached to an artifact repository: its filename, raw bytes, the handle of the
 * owning repository, an optional authenticator id and its own id. Instances are built only through
 * ArtifactRepositoryFileBuilder, since the constructor is package-private, and copy() returns a
 * builder seeded from this object so a changed version can be created. The @Id, @Label and
 * @References getters expose the file to the configuration subsystem, with the reference declaring
 * that the file is deleted when its repository is.
 */
package com.selvovo.hub.repository;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A data item backing a file of an {@link ArtifactRepository} as it is exposed to the configuration management
 * subsystem.
 * <p>
 * It is <b>NOT</b> an {@link ArtifactRepository}; it only references one through its
 * {@link ArtifactRepositoryHandle}, and is deleted together with the referenced repository.
 */
public class ArtifactRepositoryFile {

	public static ArtifactRepositoryFileBuilder builder() {
		return new ArtifactRepositoryFileBuilder();
	}

	ArtifactRepositoryFile(String filename, byte[] contents, ArtifactRepositoryHandle repositoryHandle,
			Optional<String> authenticatorId, String id) {
		// Every argument is null-checked, so create() on a builder with no filename, contents or
		// handle fails here with a NullPointerException. The Optional authenticator id is
		// unwrapped into a nullable field, and getAuthenticatorId wraps it again.
		this.filename = Preconditions.checkNotNull(filename, "Must provide a filename");
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repositoryHandle");
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.authenticatorId = Preconditions.checkNotNull(authenticatorId, "Must provide an authenticatorId")
				.orElse(null);
		this.contents = Preconditions.checkNotNull(contents, "Must provide contents");
	}

	public ArtifactRepositoryFileBuilder copy() {
		return new ArtifactRepositoryFileBuilder(this);
	}

	private final String filename;
	private final byte[] contents;
	private final ArtifactRepositoryHandle repositoryHandle;
	@Nullable
	private final String authenticatorId;
	private final String id;

	/**
	 * The filename
	 */
	@Label
	public String getFilename() {
		return filename;
	}

	/**
	 * The file contents
	 */
	public InputStream getContentsAsInputStream() {
		// Each call wraps the stored bytes in a new stream, so every caller reads from the first
		// byte.
		return new ByteArrayInputStream(contents);
	}

	public Optional<String> getAuthenticatorId() {
		return Optional.ofNullable(authenticatorId);
	}

	@References(target = ArtifactRepository.class, targetDeleteConsequence = EntityAction.DELETE)
	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	@Id
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		// Contents are left out, and omitNullValues drops authenticatorId when none is set.
		return MoreObjects.toStringHelper(ArtifactRepositoryFile.class).add("filename", filename).add("id", id)
				.add("repositoryHandle", repositoryHandle).add("authenticatorId", authenticatorId).omitNullValues()
				.toString();
	}

	public byte[] getContents() {
		return contents;
	}

}
