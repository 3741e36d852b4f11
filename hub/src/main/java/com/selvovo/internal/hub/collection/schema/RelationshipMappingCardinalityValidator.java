/*
 * Checks one field mapping, in one direction, for a pairing between a multi-valued link field and
 * a single-valued link field. The first field has component type ArtifactLink and sits on the
 * collection side; the second has type ArtifactLink and sits on the model side. The direction
 * decides which side is the source: for COLLECTION_TO_MODEL the collection field is the source,
 * for MODEL_TO_COLLECTION it is the target. Each call returns a new ValidationStatus that holds at
 * most one error.
 */
package com.selvovo.internal.hub.collection.schema;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;

import java.text.MessageFormat;

class RelationshipMappingCardinalityValidator {

	private final FieldMapping fieldMapping;
	private final MappingDirection direction;

	RelationshipMappingCardinalityValidator(FieldMapping fieldMapping, MappingDirection direction) {
		this.fieldMapping = fieldMapping;
		this.direction = direction;
	}

	public ValidationStatus validateNoModelRelationshipToCollectionRelationshipsMapping() {
		ValidationStatus status = new ValidationStatus();
		// Only one-to-one mappings are checked; any other shape returns an empty status, which
		// also keeps getOnlyElement below from throwing.
		if (fieldMapping.getSources().size() != 1 || fieldMapping.getTargets().size() != 1) {
			return status;
		}
		FieldDescriptor<?> source = Iterables.getOnlyElement(fieldMapping.getSources());
		FieldDescriptor<?> target = Iterables.getOnlyElement(fieldMapping.getTargets());
		// Collection to model: a source whose component type is ArtifactLink paired with a target
		// of type ArtifactLink is rejected.
		if (this.direction == MappingDirection.COLLECTION_TO_MODEL
				&& FieldDescriptorPredicates.componentType(ArtifactLink.class).test(source)
				&& FieldDescriptorPredicates.type(ArtifactLink.class).test(target)) {
			status.addError(MessageFormat.format("Collection field \"{0}\" cannot be mapped to model field \"{1}\".",
					source.getLabel(), target.getLabel()));
		}

		// The mirror case: the model link is the source and the collection's multi-valued link
		// field is the target.
		if (this.direction == MappingDirection.MODEL_TO_COLLECTION
				&& FieldDescriptorPredicates.type(ArtifactLink.class).test(source)
				&& FieldDescriptorPredicates.componentType(ArtifactLink.class).test(target)) {
			status.addError(MessageFormat.format("Model field \"{0}\" cannot be mapped to collection field \"{1}\".",
					source.getLabel(), target.getLabel()));
		}
		return status;

	}

}
