package com.selvovo.artifacts.serialization.types;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.CreatableEntity;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;

import java.io.IOException;
import java.util.List;

/**
 * Writes an entity that is the value of a field (a person handle, link, attachment, comment, web
 * link, worklog or test step) as what identifies it beyond its values (repository, target,
 * whether it is created), its schema and its attributes, and reads it back through its builder.
 * Links and attachments refer to artifact handles, so reading them needs the artifact handle
 * adapter of {@code TypeAdapterFactories}.
 */
public class EntityTypeAdapter<E extends Entity> extends AbstractTypeAdapter<E> {
	private static final String CREATED = "created";
	private static final String REPOSITORY = "repository";
	private static final String TARGET = "target";
	private static final String ARTIFACT_HANDLE = "artifactHandle";
	private static final String ID = "id";
	private static final String SUMMARY = "summary";

	/**
	 * Only these types get a factory from factories(). A type added here also needs a branch in
	 * readValue, or it is read as a test step.
	 */
	private static final List<Class<? extends Entity>> TYPES = ImmutableList.of(PersonHandle.class,
			ArtifactLink.class, ContainerLink.class, Attachment.class, Comment.class, WebLink.class, Worklog.class,
			TestStep.class);

	private final Gson gson;
	private final Class<E> type;

	private EntityTypeAdapter(Gson gson, Class<E> type) {
		this.gson = checkNotNull(gson);
		this.type = checkNotNull(type);
	}

	/**
	 * Factories handing out the adapter of each of the entity types of field values.
	 */
	public static List<AbstractTypeAdapterFactory> factories() {
		ImmutableList.Builder<AbstractTypeAdapterFactory> factories = ImmutableList.builder();
		for (Class<? extends Entity> entityType : TYPES) {
			// Each factory captures its own entityType, so the adapter it creates builds values of
			// exactly that class.
			factories.add(new AbstractTypeAdapterFactory(entityType) {

				@Override
				protected TypeAdapter<?> createTypeAdapter(Gson gson) {
					return new EntityTypeAdapter<>(gson, entityType);
				}
			});
		}
		return factories.build();
	}

	@Override
	protected void writeValue(JsonWriter writer, E value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// The created flag is written only for creatable entities; readValue treats a missing flag
		// as false.
		if (value instanceof CreatableEntity) {
			mapWriter.write(CREATED, ((CreatableEntity) value).isCreated());
		}
		// Only the identifying values of the entity's own kind are written. readValue reads each
		// of them as optional and gets null for those that are absent.
		if (value instanceof PersonHandle) {
			mapWriter.write(REPOSITORY, ArtifactRepositoryHandle.class, ((PersonHandle) value).getRepositoryHandle());
		} else if (value instanceof ArtifactLink) {
			mapWriter.write(TARGET, ArtifactHandle.class, ((ArtifactLink) value).getTarget());
		} else if (value instanceof ContainerLink) {
			ContainerLink link = (ContainerLink) value;
			mapWriter.write(TARGET, ArtifactHandle.class, link.getTarget());
			mapWriter.write(ID, link.getId());
			mapWriter.write(SUMMARY, link.getSummary());
		} else if (value instanceof Attachment) {
			mapWriter.write(ARTIFACT_HANDLE, ArtifactHandle.class, ((Attachment) value).getArtifactHandle());
		}
		mapWriter.writeSchema(value.getSchema());
		mapWriter.writeAttributes(value);
		writer.endObject();
	}

	@Override
	protected E readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		boolean created = mapReader.readOptionalBoolean(CREATED, false);
		ArtifactRepositoryHandle repositoryHandle = mapReader.readOptional(REPOSITORY, ArtifactRepositoryHandle.class);
		ArtifactHandle target = mapReader.readOptional(TARGET, ArtifactHandle.class);
		String id = mapReader.readOptionalString(ID);
		String summary = mapReader.readOptionalString(SUMMARY);
		ArtifactHandle artifactHandle = mapReader.readOptional(ARTIFACT_HANDLE, ArtifactHandle.class);
		Schema schema = mapReader.readSchema();
		E value;
		// The branch is chosen by the class this adapter was made for, not by which keys the input
		// holds.
		if (PersonHandle.class.isAssignableFrom(type)) {
			PersonHandleBuilder builder = new PersonHandleBuilder(schema, repositoryHandle) {
			};
			mapReader.readAttributes(builder);
			value = type.cast(builder.create());
		} else if (ArtifactLink.class.isAssignableFrom(type)) {
			ArtifactLinkBuilder builder = new ArtifactLinkBuilder(schema) {
			};
			mapReader.readAttributes(builder);
			// A link without a target fails here with a NullPointerException carrying this
			// message.
			value = type.cast(builder.target(checkNotNull(target, "Missing target of artifact link")).create());
		} else if (ContainerLink.class.isAssignableFrom(type)) {
			ContainerLinkBuilder builder = new ContainerLinkBuilder(schema);
			mapReader.readAttributes(builder);
			builder.target(checkNotNull(target, "Missing target of container link"));
			// Id and summary are set only when present, leaving the builder's own values
			// otherwise.
			if (id != null) {
				builder.id(id);
			}
			if (summary != null) {
				builder.summary(summary);
			}
			value = type.cast(builder.create());
		} else if (Attachment.class.isAssignableFrom(type)) {
			// An attachment gets the created flag and its artifact handle, which is null when the
			// key was absent.
			AttachmentBuilder builder = new AttachmentBuilder(schema, created, artifactHandle) {
			};
			mapReader.readAttributes(builder);
			value = type.cast(builder.create());
		} else {
			// The remaining types need only the schema and the created flag.
			value = type.cast(readCreatableEntity(mapReader, schema, created));
		}
		reader.endObject();
		return value;
	}

	private Entity readCreatableEntity(JsonMapReader mapReader, Schema schema, boolean created) throws IOException {
		if (Comment.class.isAssignableFrom(type)) {
			CommentBuilder builder = new CommentBuilder(schema, created) {
			};
			mapReader.readAttributes(builder);
			return builder.create();
		} else if (WebLink.class.isAssignableFrom(type)) {
			WebLinkBuilder builder = new WebLinkBuilder(schema, created) {
			};
			mapReader.readAttributes(builder);
			return builder.create();
		} else if (Worklog.class.isAssignableFrom(type)) {
			WorklogBuilder builder = new WorklogBuilder(schema, created) {
			};
			mapReader.readAttributes(builder);
			return builder.create();
		}
		// Any type not matched above ends here; with the types listed in TYPES, only TestStep
		// does.
		TestStepBuilder builder = new TestStepBuilder(schema, created) {
		};
		mapReader.readAttributes(builder);
		return builder.create();
	}
}
