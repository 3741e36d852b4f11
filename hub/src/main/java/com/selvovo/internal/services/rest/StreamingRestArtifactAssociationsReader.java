/*
 * Streams a JSON object of artifact associations and hands each association to a consumer as soon
 * as it is parsed. The object must start with a "repositories" array of repository handles, which
 * is read in full first. Each handle is turned into the matching local repository for the
 * integration, and the resulting map from input handle to local handle is passed to the
 * associations reader, which parses the rest. The class owns the JSON reader, and close releases
 * the underlying stream.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateEquals;

import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.serialization.ArtifactRepositoryHandleSerializer;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.rest.model.RestArtifactAssociation;
import com.selvovo.services.rest.model.RestRepositoryHandle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

class StreamingRestArtifactAssociationsReader implements Closeable {
	/**
	 * One Gson instance parses the repository list and is shared with the associations reader.
	 */
	private final Gson gson = new Gson();

	private final JsonReader reader;
	private final ArtifactRepositoryHandleReconciler repositoryReconciler;
	private final Integration integration;

	public StreamingRestArtifactAssociationsReader(InputStream associationsInputStream,
			ArtifactRepositoryHandleReconciler repositoryReconciler, Integration integration) {
		// Decodes as UTF-8 whatever the platform's default charset is.
		this(new JsonReader(new InputStreamReader(checkNotNull(associationsInputStream),
				Charset.forName("UTF-8"))), repositoryReconciler, integration);
	}

	StreamingRestArtifactAssociationsReader(JsonReader reader,
			ArtifactRepositoryHandleReconciler repositoryReconciler,
			Integration integration) {
		this.reader = checkNotNull(reader);
		this.repositoryReconciler = checkNotNull(repositoryReconciler);
		this.integration = checkNotNull(integration);
	}

	/**
	 * Reads the whole top-level object, from its opening brace to its closing brace, so the stream
	 * is meant to be read once.
	 */
	public void readAssociations(Consumer<RestArtifactAssociation> assocationConsumer) throws IOException {
		checkNotNull(assocationConsumer, "Must provide associationConsumer");

		reader.beginObject();
		// "repositories" has to be the first property, because the associations can only be mapped
		// once every handle is known.
		Map<String, String> repositoryHandleMap = readRepositories();
		RestArtifactAssociationsReader associationsReader = new RestArtifactAssociationsReader(gson, reader,
				repositoryHandleMap);

		associationsReader.beginAssociations();
		// Each association goes to the consumer straight away, so the list is never held in memory
		// as a whole.
		while (associationsReader.hasNext()) {
			RestArtifactAssociation restAssocation = associationsReader.readAssocation();
			assocationConsumer.accept(restAssocation);
		}
		associationsReader.endAssociations();

		// JsonReader throws if another property follows the associations instead of the object's
		// end.
		reader.endObject();
	}

	private Map<String, String> readRepositories() throws IOException {
		checkNextName("repositories");
		ArtifactRepositoryHandleSerializer serializer = ArtifactRepositoryHandleSerializer
				.create();

		List<RestRepositoryHandle> repositories = gson.fromJson(reader, repositoriesType());
		Map<String, String> reconciledHandles = new HashMap<>();
		for (RestRepositoryHandle repositoryHandle : repositories) {
			// The key is the handle string exactly as it appears in the input; if the same handle
			// appears twice, the later entry replaces the earlier one.
			reconciledHandles.put(repositoryHandle.getHandle(),
					reconcileRepositoryHandle(serializer, repositoryHandle));
		}
		return ImmutableMap.copyOf(reconciledHandles);
	}

	private String reconcileRepositoryHandle(ArtifactRepositoryHandleSerializer serializer,
			RestRepositoryHandle restRepositoryHandle) {
		// Only the connector kind comes from the input handle; the location used for the lookup
		// comes from the REST record.
		ArtifactRepositoryHandle inputRepositoryHandle = serializer.deserialize(restRepositoryHandle.getHandle());

		ArtifactRepositoryHandle repositoryHandle = repositoryReconciler.findRepository(integration,
				inputRepositoryHandle.getConnectorKind(), restRepositoryHandle.getLocation());
		return serializer.serialize(repositoryHandle);
	}

	private Type repositoriesType() {
		return new TypeToken<List<RestRepositoryHandle>>() {}.getType();
	}

	private void checkNextName(String name) throws IOException {
		String nextName = reader.nextName();
		// Fails with a message such as "Expected repositories, was items" when the property name
		// differs.
		validateEquals(nextName, name, "Expected {0}, was {1}", name, nextName);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
