/*
 * Immutable request pairing a field mapping with an updated artifact and model mapping, the input
 * used when asking which transformations are valid. Both values are stored as given without null
 * checks.
 */
package com.selvovo.services.rest.model;

public class RestGetValidTransformsRequest {
	private final RestFieldMapping mapping;
	private final RestInvertibleArtifactAndModelMapping updatedArtifactAndModelMapping;

	public RestGetValidTransformsRequest(RestFieldMapping mapping,
			RestInvertibleArtifactAndModelMapping updatedArtifactAndModelMapping) {
		this.mapping = mapping;
		this.updatedArtifactAndModelMapping = updatedArtifactAndModelMapping;
	}

	public RestFieldMapping getMapping() {
		return mapping;
	}

	public RestInvertibleArtifactAndModelMapping getUpdatedArtifactAndModelMapping() {
		return updatedArtifactAndModelMapping;
	}

}
