/*
 * Resolves the schema a field descriptor belongs to within a collection that includes artifact
 * joints. A field whose origin names a joint resolves against that joint's artifact schema, and
 * any other field resolves against the collection schema. The provider also lists the fields of
 * the collection schema and every joint schema for use in messages.
 */
package com.selvovo.internal.hub.collection.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.ArtifactJointSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ValidationSchemaProvider;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * {@link ValidationSchemaProvider} for resolving schemas within a collection.
 */
public class CollectionValidationSchemaProvider extends ValidationSchemaProvider {
	private final ArtifactJointSchemaService artifactJointSchemaService;
	private final RepositoryCollection collection;
	/**
	 * Used as the fallback schema and listed first by getAllFieldsString.
	 */
	private final Schema collectionSchema;
	private final ArtifactJointService artifactJointService;

	public CollectionValidationSchemaProvider(ArtifactJointService artifactJointService,
			ArtifactJointSchemaService artifactJointSchemaService, @NonNull RepositoryCollection collection,
			@NonNull Schema collectionSchema) {

		this.artifactJointService = artifactJointService;
		this.artifactJointSchemaService = artifactJointSchemaService;
		this.collection = collection;
		this.collectionSchema = collectionSchema;
	}

	@Override
	public Schema getApplicableSchema(FieldDescriptor<?> fieldDescriptor) {
		return fieldDescriptor.getOrigin().getEntityLocation().getJointId() //
				// Look up the ArtifactJoint for the given field
				.map(artifactJointService::retrieve) //
				// Get the Schema for the ArtifactJoint
				.map(artifactJointSchemaService::getArtifactSchema) //
				// Fall back to the collection Schema if no ArtifactJoint or no ArtifactJoint Schema was found
				.orElse(collectionSchema);
	}

	@Override
	public String getAllFieldsString() {
		// Lists the collection schema's fields first, then each joint's fields in the order of
		// getArtifactJointIds, keeping duplicates.
		List<Field<?>> fields = Stream
				.concat(Stream.of(collectionSchema),
						collection.getArtifactJointIds().stream().map(artifactJointService::retrieve)
								.map(artifactJointSchemaService::getArtifactSchema))
				.map(Schema::getFields).flatMap(Collection::stream).collect(Collectors.toList());
		// formatFields comes from ValidationSchemaProvider.
		return formatFields(fields);
	}
}
