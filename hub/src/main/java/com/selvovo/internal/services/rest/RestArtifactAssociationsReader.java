/*
 * Reads the artifactAssociations JSON array from a Gson stream one association at a time. In each
 * associated artifact it rewrites repository handles using a map from input handles to imported
 * handles. Callers must call beginAssociations once, then readAssocation while hasNext is true,
 * then endAssociations, because each step assumes the reader is where the previous one left it.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.selvovo.services.rest.model.RestArtifactAssociation;
import com.selvovo.services.rest.model.RestAssociatedArtifact;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class RestArtifactAssociationsReader {

	private final Gson gson;
	private final JsonReader reader;
	private final Map<String, String> inputRepositoryHandleToImportedRepositoryHandleMap;

	RestArtifactAssociationsReader(Gson gson, JsonReader reader,
			Map<String, String> inputRepositoryHandleToImportedRepositoryHandleMap) {
		this.gson = Preconditions.checkNotNull(gson);
		this.reader = Preconditions.checkNotNull(reader);
		this.inputRepositoryHandleToImportedRepositoryHandleMap = Preconditions
				.checkNotNull(inputRepositoryHandleToImportedRepositoryHandleMap);
	}

	/**
	 * Fails the precondition check when the next property name is not artifactAssociations.
	 */
	void beginAssociations() throws IOException {
		checkNextName("artifactAssociations");
		reader.beginArray();
	}

	/**
	 * True only while the next token starts an object; at the end of the array the token differs
	 * and reading stops.
	 */
	boolean hasNext() throws IOException {
		return reader.peek() == JsonToken.BEGIN_OBJECT;
	}

	RestArtifactAssociation readAssocation() {
		RestArtifactAssociation restArtifactAssociation = gson.fromJson(reader, RestArtifactAssociation.class);
		List<RestAssociatedArtifact> associatedArtifacts = restArtifactAssociation.getAssociatedArtifacts().stream()
				.map(a -> replaceRepositoryHandles(a)).collect(Collectors.toList());
		return new RestArtifactAssociation(associatedArtifacts);
	}

	/**
	 * Each map entry is applied in turn as a plain substring replacement on the handle and, when
	 * present, the artifact. Logical artifact and process flags are copied unchanged. Example:
	 * with entry A→B, handle "A-1" becomes "B-1".
	 */
	private RestAssociatedArtifact replaceRepositoryHandles(RestAssociatedArtifact restAssociatedArtifact) {
		String handle = restAssociatedArtifact.getHandle();
		String artifact = restAssociatedArtifact.getArtifact();
		String logicalArtifact = restAssociatedArtifact.getLogicalArtifact();
		List<String> processFlags = restAssociatedArtifact.getProcessFlags();

		for (Map.Entry<String, String> repositoryHandlePair : inputRepositoryHandleToImportedRepositoryHandleMap
				.entrySet()) {
			handle = handle.replace(repositoryHandlePair.getKey(), repositoryHandlePair.getValue());
			if (artifact != null) {
				artifact = artifact.replace(repositoryHandlePair.getKey(), repositoryHandlePair.getValue());
			}
		}
		return new RestAssociatedArtifact(handle, artifact, logicalArtifact, processFlags);
	}

	void endAssociations() throws IOException {
		reader.endArray();
	}

	private void checkNextName(String name) throws IOException {
		String nextName = reader.nextName();
		WebServicePreconditions.validateEquals(nextName, name, "Expected {0}, was {1}", name, nextName);
	}
}
