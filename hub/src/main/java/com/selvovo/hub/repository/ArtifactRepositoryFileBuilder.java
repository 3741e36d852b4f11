/*
 * Collects the values for an ArtifactRepositoryFile and passes them to its constructor in
 * create(). The no-argument constructor assigns a random UUID as the id, so a new file gets a
 * fresh id unless id() replaces it. The copy constructor keeps the existing id, so the built file
 * has the same identity. All setters except authenticatorId reject null at once, and fields that
 * were never set are rejected by the file's constructor when create() runs.
 */
package com.selvovo.hub.repository;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.InputStream;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactRepositoryFileBuilder {

	@Nullable
	private String filename;
	@Nullable
	private byte[] contents;
	@Nullable
	private ArtifactRepositoryHandle repositoryHandle;
	@Nullable
	private String authenticatorId;
	private String id;

	ArtifactRepositoryFileBuilder() {
		this.id = UUID.randomUUID().toString();
	}

	ArtifactRepositoryFileBuilder(ArtifactRepositoryFile artifactRepositoryFile) {
		this.filename = artifactRepositoryFile.getFilename();
		// ByteStreams.toByteArray reads the stream into a new array, so the builder holds its own
		// byte array rather than the file's.
		this.contents = CheckedExecutor
				.call(() -> ByteStreams.toByteArray(artifactRepositoryFile.getContentsAsInputStream()));
		this.repositoryHandle = artifactRepositoryFile.getRepositoryHandle();
		this.authenticatorId = artifactRepositoryFile.getAuthenticatorId().orElse(null);
		this.id = artifactRepositoryFile.getId();
	}

	public ArtifactRepositoryFile create() {
		return new ArtifactRepositoryFile(filename, contents, repositoryHandle, Optional.ofNullable(authenticatorId),
				id);
	}

	public ArtifactRepositoryFileBuilder authenticatorId(@Nullable String authenticatorId) {
		this.authenticatorId = authenticatorId;
		return this;
	}

	public ArtifactRepositoryFileBuilder id(String id) {
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		return this;
	}

	public ArtifactRepositoryFileBuilder filename(String filename) {
		this.filename = Preconditions.checkNotNull(filename, "Must provide a filename");
		return this;
	}

	/**
	 * The whole stream is read when this method is called, not in create(). A null stream is
	 * rejected inside the lambda before any read.
	 */
	public ArtifactRepositoryFileBuilder contents(InputStream contents) {
		this.contents = CheckedExecutor
				.call(() -> ByteStreams.toByteArray(Preconditions.checkNotNull(contents, "Must provide contents")));
		return this;
	}

	public ArtifactRepositoryFileBuilder repositoryHandle(ArtifactRepositoryHandle repositoryHandle) {
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repositoryHandle");
		return this;
	}
}
