/*
 * Validates a set of entity mappings for a mapping context and returns the resulting
 * ValidationStatus. The source schema comes from the source's own validation schema provider,
 * while the target schema is fixed to the target entity's current schema. Each entity also gets a
 * readable label, which is passed alongside its schema provider to EntityMappings.validate.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ModeledEntity;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FixedValidationSchemaProvider;
import com.selvovo.hub.mapping.ValidationSchemaProvider;
import com.selvovo.services.mapping.EntityMappingContext;

import java.text.MessageFormat;

import org.springframework.stereotype.Component;

@Component
class EntityMappingsValidationService {

	public ValidationStatus validate(EntityMappingContext entityMappingContext, EntityMappings entityMappings) {
		Preconditions.checkNotNull(entityMappingContext);
		Preconditions.checkNotNull(entityMappings);

		Entity sourceEntity = entityMappingContext.getSource().getIdentifyingEntity();
		Entity targetEntity = entityMappingContext.getTargetContext().getEntity();

		ValidationSchemaProvider sourceProvider = entityMappingContext.getSource().createValidationSchemaProvider();
		// The target side always validates against the schema the target entity has now, while the
		// source decides for itself which schema provider to use.
		ValidationSchemaProvider targetProvider = new FixedValidationSchemaProvider(targetEntity.getSchema());

		return entityMappings.validate(sourceProvider,
				labelOf(sourceEntity),
				targetProvider,
				labelOf(targetEntity));
	}

	/**
	 * Branches are tested in order, so an artifact or working copy is labelled as an artifact even
	 * if it also matches a later branch. A non-empty TYPE gives its label, e.g. "Bug" becomes "Bug
	 * artifact". A modeled entity becomes "<model name> model", and any entity type not listed
	 * throws IllegalArgumentException.
	 */
	String labelOf(Entity entity) {
		if (entity instanceof Artifact || entity instanceof ArtifactWorkingCopy) {
			if (entity.getSchema().hasField(StandardFields.TYPE) && !entity.isAttributeEmpty(StandardFields.TYPE)) {
				ValueWithLabel type = entity.getAttributeChecked(StandardFields.TYPE, ValueWithLabel.class);
				return MessageFormat.format("{0} artifact", type.getLabel());
			} else {
				return "artifact";
			}
		} else if (entity instanceof TestStep || entity instanceof TestStepBuilder) {
			return "test step";
		} else if ((Object) entity instanceof Worklog || (Object) entity instanceof WorklogBuilder) {
			return "worklog";
		} else if (entity instanceof ModeledEntity) {
			ArtifactModel artifactModel = ((ModeledEntity) entity).getArtifactModel();
			return MessageFormat.format("{0} model", artifactModel.getName());
		} else {
			throw new IllegalArgumentException(
					MessageFormat.format("Unknown Entity type {0}", entity.getClass().getSimpleName()));
		}
	}
}
