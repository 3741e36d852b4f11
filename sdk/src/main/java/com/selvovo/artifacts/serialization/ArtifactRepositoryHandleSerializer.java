package com.selvovo.artifacts.serialization;

import com.selvovo.artifacts.ArtifactRepositoryHandle;

/**
 * Serializes a repository handle to JSON and back.
 */
public class ArtifactRepositoryHandleSerializer extends Serializer<ArtifactRepositoryHandle> {

	private ArtifactRepositoryHandleSerializer() {
		super(ArtifactRepositoryHandle.class);
	}

	/**
	 * Each call returns a new serializer, which builds its own Gson on first use.
	 */
	public static ArtifactRepositoryHandleSerializer create() {
		return new ArtifactRepositoryHandleSerializer();
	}
}
