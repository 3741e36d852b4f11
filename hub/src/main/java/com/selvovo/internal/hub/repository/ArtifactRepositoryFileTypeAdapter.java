/*
 * Converts ArtifactRepositoryFile to and from a JSON object with the keys name, contents,
 * repository-handle and id, plus an optional authenticator-id. contents holds the file bytes as
 * standard Base64. readValue accepts the keys in any order, feeds them into a builder and rejects
 * unknown keys. writeValue emits the keys in a fixed order and leaves out authenticator-id when it
 * has no value. Both directions wrap the stream in a helper built with the supplied Gson.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.ArtifactRepositoryFileBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Base64;

class ArtifactRepositoryFileTypeAdapter extends AbstractTypeAdapter<ArtifactRepositoryFile> {
	private final Gson gson;

	private static final String REPOSITORY_HANDLE = "repository-handle";
	private static final String AUTHENTICATOR_ID = "authenticator-id";
	private static final String CONTENTS = "contents";
	private static final String NAME = "name";
	private static final String ID = "id";

	public ArtifactRepositoryFileTypeAdapter(Gson gson) {
		super();
		this.gson = Preconditions.checkNotNull(gson);
	}

	@Override
	protected ArtifactRepositoryFile readValue(JsonReader in) throws IOException {
		JsonMapReader reader = JsonMapReader.create(gson, in);

		in.beginObject();
		ArtifactRepositoryFileBuilder b = ArtifactRepositoryFile.builder();

		// peekNextName returns null once no keys remain, which ends the loop; each branch reads
		// the value for the key it matched.
		while (reader.peekNextName() != null) {
			String name = reader.peekNextName();
			if (NAME.equals(name)) {
				b.filename(reader.readString(NAME));
			} else if (CONTENTS.equals(name)) {
				// The Base64 decoder throws IllegalArgumentException on malformed text; the
				// decoded bytes are wrapped in an in-memory stream.
				b.contents(new ByteArrayInputStream(convertEncodedStringToDecodedBytes(reader.readString(CONTENTS))));
			} else if (REPOSITORY_HANDLE.equals(name)) {
				b.repositoryHandle(reader.read(REPOSITORY_HANDLE, ArtifactRepositoryHandle.class));
			} else if (ID.equals(name)) {
				b.id(reader.readString(ID));
			} else if (AUTHENTICATOR_ID.equals(name)) {
				b.authenticatorId(reader.readOptionalString(AUTHENTICATOR_ID));
			} else {
				// A key outside the five known ones stops reading with IllegalStateException
				// naming it, for example Unexpected name "size".
				throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", name));
			}
		}
		in.endObject();
		return b.create();
	}

	@Override
	protected void writeValue(JsonWriter out, ArtifactRepositoryFile value) throws IOException {
		JsonMapWriter writer = JsonMapWriter.create(gson, out);

		out.beginObject();
		writer.write(NAME, value.getFilename());
		// Reads the whole contents stream into memory before encoding, consuming that stream.
		writer.write(CONTENTS, convertInputStreamToEncodedString(value.getContentsAsInputStream()));
		writer.write(REPOSITORY_HANDLE, ArtifactRepositoryHandle.class, value.getRepositoryHandle());
		writer.write(ID, value.getId());
		// authenticator-id is written only when present, which matches the optional read above.
		if (value.getAuthenticatorId().isPresent()) {
			writer.write(AUTHENTICATOR_ID, value.getAuthenticatorId().get());
		}
		out.endObject();

	}

	private String convertInputStreamToEncodedString(InputStream contents) throws IOException {
		// Example: the three bytes 1, 2, 3 encode to AQID.
		return Base64.getEncoder().encodeToString(ByteStreams.toByteArray(contents));
	}

	private byte[] convertEncodedStringToDecodedBytes(String contents) {
		return Base64.getDecoder().decode(contents);
	}
}
