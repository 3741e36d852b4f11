package com.selvovo.services.rest.model;

/**
 * Represents the request to list all artifact kinds of valid joint artifacts in the given collection.
 */
public class RestListArtifactJointTypesRequest {
	/**
	 * Neither value is null-checked; both are stored as passed.
	 */
	private final RestRepositoryCollection collection;
	private final RestArtifactJoint artifactJoint;

	public RestRepositoryCollection getCollection() {
		return collection;
	}

	public RestArtifactJoint getArtifactJoint() {
		return artifactJoint;
	}

	public RestListArtifactJointTypesRequest(RestRepositoryCollection collection, RestArtifactJoint artifactJoint) {
		this.collection = collection;
		this.artifactJoint = artifactJoint;
	}
}
