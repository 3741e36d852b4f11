/*
 * Converts SearchScope values to and from JSON objects using Gson's streaming reader and writer.
 * readValue gathers up to three known keys in any order and then picks which scope class to build
 * from the combination it found. writeValue handles the two concrete scope classes it recognises
 * and emits the keys that readValue expects for each. Both directions wrap the Gson instance given
 * at construction in a per-object map reader or writer, which handles the nested values.
 */
package com.selvovo.internal.hub.collection.artifacts.search;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.text.MessageFormat.format;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.search.SearchScope;

import java.io.IOException;
import java.util.List;

class SearchScopeTypeAdapter extends AbstractTypeAdapter<SearchScope> {

	private static final String REPOSITORY_HANDLE = "repositoryHandle";
	private static final String COLLECTION_PARTITIONS = "collectionPartitions";
	private static final String ARTIFACT_SCHEMA_SCOPES = "artifactSchemaScopes";
	private final Gson gson;

	@Override
	protected SearchScope readValue(JsonReader reader) throws IOException {
		// Each local stays null until its key is read, and the checks after the loop rely on that
		// to know which keys were present; if a key repeats, the later value overwrites the
		// earlier one.
		ArtifactRepositoryHandle repositoryHandle = null;
		List<ArtifactSchemaScope> artifactSchemaScopes = null;
		List<CollectionPartition> collectionPartitions = null;

		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);

		// Unknown names are read and discarded in this loop, so input carrying an unexpected key
		// still advances past it.
		while (mapReader.peekNextName() != null) {
			// Each branch hands this peeked name back to the map reader, which reads that entry.
			String nextName = mapReader.peekNextName();
			if (REPOSITORY_HANDLE.equals(nextName)) {
				repositoryHandle = mapReader.read(REPOSITORY_HANDLE,
						ArtifactRepositoryHandle.class);
			} else if (COLLECTION_PARTITIONS.equals(nextName)) {
				collectionPartitions = mapReader.readList(COLLECTION_PARTITIONS,
						CollectionPartition.class);
			} else if (ARTIFACT_SCHEMA_SCOPES.equals(nextName)) {
				artifactSchemaScopes = mapReader.readList(ARTIFACT_SCHEMA_SCOPES,
						ArtifactSchemaScope.class);
			} else {
				mapReader.readOptional(nextName, Object.class);
			}
		}
		// The loop ends once no further name is left, so this closes the object after its last
		// entry.
		reader.endObject();
		// Schema scopes win over a plain repository handle when both appear; schema scopes without
		// a handle are ignored.
		if (artifactSchemaScopes != null && repositoryHandle != null) {
			// For example, an object with all three keys becomes a schema-scope search scope, and
			// its partitions are dropped.
			return new ArtifactSchemaScopeSearchScope(repositoryHandle, artifactSchemaScopes);
		} else if (repositoryHandle != null) {
			return new DefaultSearchScope(repositoryHandle);
		} else if (collectionPartitions != null) {
			// Only reached when the object has partitions and no handle.
			return new DefaultSearchScope(collectionPartitions);
		} else {
			// An object with neither a repository handle nor partitions cannot be turned into a
			// scope.
			throw new UnsupportedOperationException();
		}
	}

	@Override
	protected void writeValue(JsonWriter writer, SearchScope value) throws IOException {

		if (value instanceof ArtifactSchemaScopeSearchScope) {
			ArtifactSchemaScopeSearchScope scope = (ArtifactSchemaScopeSearchScope) value;
			writer.beginObject();
			JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
			// With both keys present, readValue rebuilds this same scope class.
			mapWriter.write(REPOSITORY_HANDLE, ArtifactRepositoryHandle.class, scope.getRepositoryHandle());
			mapWriter.writeList(ARTIFACT_SCHEMA_SCOPES, scope.getArtifactSchemaScopes());
			writer.endObject();
		} else if (value instanceof DefaultSearchScope) {
			DefaultSearchScope scope = (DefaultSearchScope) value;
			writer.beginObject();
			JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
			// Written even for partition scopes, whose repository handle is null.
			mapWriter.write(REPOSITORY_HANDLE, ArtifactRepositoryHandle.class, scope.getRepositoryHandle());
			// Partitions are omitted when null, so a handle-only scope writes just
			// repositoryHandle and is read back through the handle-only branch.
			if (scope.getCollectionPartitions() != null) {
				mapWriter.writeList(COLLECTION_PARTITIONS, checkNotNull(scope.getCollectionPartitions()));
			}
			writer.endObject();
		} else {
			// Any other SearchScope implementation is rejected, and the message gives its simple
			// class name.
			throw new UnsupportedOperationException(format("{0} is not supported", value.getClass().getSimpleName()));
		}
	}

	SearchScopeTypeAdapter(Gson gson) {
		this.gson = gson;
	}

}
