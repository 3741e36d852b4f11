/*
 * Builds artifact-link schema fields for single-valued references whose targets include a
 * supported type and that are not container links. A field named parent maps to the
 * parent-artifact field, and the target's type is restricted to the expanded target types.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaArtifactLinkFieldConverter extends HpNgaAbstractReferenceFieldConverter {

	@Override
	boolean canConvert(HpNgaSchemaField schemaField) {
		return isReference(schemaField) && isArtifactLink(schemaField) && !schemaField.isMultiValue();
	}
	
	@Override
	@Nullable
	ArtifactLinkFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField,
			boolean isCreation, List<String> entitiesWithNameField) {
		// During creation, references that are not required are skipped by returning null.
		if (isNotRequiredOnCreation(schemaField, isCreation)) {
			return null;
		}
		List<String> targetTypes = getArtifactLinkTargetTypes(schemaField);
		ArtifactLinkFieldBuilder builder = managedFields.newArtifactLinkField();
		if (schemaField.getName().equals("parent") && !isRequirementParent(schemaField)) {
			// map a source field called 'parent' to 'parent artifact' unless the entity is a requirement document or folder
			builder.mapsTo(ArtifactFields.PARENT_ARTIFACT);
		}
		// When no target expands to a known type id, the builder is returned without any type
		// restriction.
		if (targetTypes.isEmpty()) {
			return builder;
		}
		return builder.requiresTargetAttributeValue(ArtifactFields.TYPE, targetTypes);
	}

}
