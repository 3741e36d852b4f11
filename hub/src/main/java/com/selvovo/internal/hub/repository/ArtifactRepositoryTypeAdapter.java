/*
 * Reads and writes an ArtifactRepository as a JSON object, encrypting secret attributes on write
 * and decrypting them after read. On write, the repository is run through an EntityEncryptor and
 * emitted as its schema followed by the encrypted attributes. On read, the builder comes either
 * from the connector named by a connector-kind entry or from a schema stored in the JSON. A stored
 * schema that lacks the insecure-connection field is extended with it, and that attribute is set
 * to true before the stored attributes are applied. A new encryptor is made from the provider on
 * each read and write.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.security.EntityEncryptor;
import com.selvovo.hub.security.StringEncryptorProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts an {@link ArtifactRepository} to/from JSon.
 */
class ArtifactRepositoryTypeAdapter extends AbstractTypeAdapter<ArtifactRepository> {
	/**
	 * JSON key naming a connector; when it is present, that connector supplies the schema instead
	 * of a schema stored in the JSON.
	 */
	private static final String CONNECTOR_KIND = "connector-kind";
	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final StringEncryptorProvider encryptorProvider;
	private final Gson gson;

	ArtifactRepositoryTypeAdapter(Gson gson, ConnectorDiscoveryService connectorDiscoveryService,
			StringEncryptorProvider encryptorProvider) {
		this.gson = checkNotNull(gson);
		this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
		this.encryptorProvider = checkNotNull(encryptorProvider);
	}

	@Override
	protected ArtifactRepository readValue(JsonReader reader) throws IOException {
		ArtifactRepositoryBuilder repositoryBuilder;
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);

		reader.beginObject();
		String connectorKind = mapReader.readOptionalString(CONNECTOR_KIND);
		// A null result means there is no connector kind, and the schema must then be read from
		// the JSON itself.
		if (connectorKind != null) {
			ArtifactConnector connector = connectorDiscoveryService.getConnector(connectorKind);
			repositoryBuilder = ArtifactRepository.builder(connector);
		} else {
			Schema schema = mapReader.readSchema();
			if (schema.hasField(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED)) {
				// The empty braces make an anonymous subclass, which is the form used here to
				// build a repository from a bare schema.
				repositoryBuilder = new ArtifactRepositoryBuilder(schema) {
				};
			} else {
				// Schemas that lack the insecure-connection field are upgraded rather than
				// rejected.
				repositoryBuilder = addSecureConnectionToExistingSchemas(schema);
			}
		}
		// Attributes are read after the builder's schema is fixed, so each stored value is applied
		// against that schema.
		mapReader.readAttributes(repositoryBuilder);
		reader.endObject();
		// Decryption runs on the fully built repository, after every stored attribute has been
		// applied.
		return createEntityEncryptor().decrypt(repositoryBuilder.create());
	}

	private ArtifactRepositoryBuilder addSecureConnectionToExistingSchemas(Schema schema) {
		// this repository does not contain the IS_INSECURE_CONNECTION_ALLOWED field, so we will upgrade
		List<Field<?>> currentRepositoryFields = new ArrayList<Field<?>>(schema.getFields());
		// The field is appended, so existing fields keep their order and the new one comes last.
		currentRepositoryFields.add(DefineRepositorySchemaOperation.IS_INSECURE_CONNECTION_ALLOWED);
		ArtifactRepositoryBuilder repositoryBuilder = new ArtifactRepositoryBuilder(
				Schemas.schemaWithFields(currentRepositoryFields)) {
		};
		// This default is set before the caller reads the stored attributes into the builder.
		repositoryBuilder.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true);
		return repositoryBuilder;
	}

	@Override
	protected void writeValue(JsonWriter writer, ArtifactRepository value) throws IOException {
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		writer.beginObject();
		// The schema below comes from the plaintext value; only the attributes are taken from the
		// encrypted repository.
		ArtifactRepository repositoryWithEncryptedValues = createEntityEncryptor().encrypt(value);
		mapWriter.writeSchema(value.getSchema());
		mapWriter.writeAttributes(repositoryWithEncryptedValues);
		writer.endObject();
	}

	private EntityEncryptor<ArtifactRepository, ArtifactRepositoryBuilder> createEntityEncryptor() {
		// Built on each call so it uses whatever encryptor the provider returns at that moment;
		// the two overrides tell the generic encryptor how to turn a repository into a builder and
		// a builder back into a repository.
		return new EntityEncryptor<ArtifactRepository, ArtifactRepositoryBuilder>(encryptorProvider.getEncryptor()) {

			@Override
			protected ArtifactRepository create(ArtifactRepositoryBuilder builder) {
				return builder.create();
			}

			@Override
			protected ArtifactRepositoryBuilder copy(ArtifactRepository repository) {
				return repository.copy();
			}

		};
	}

}
