/*
 * Builds container-link fields for single-valued references that isContainerLink accepts. The
 * allowed target types are restricted to requirement folders, plus requirement documents when a
 * target names that type. Such fields depend on the type field, and a parent field on a
 * requirement document or folder maps to the requirement-parent template.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldTypeData;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaContainerLinkFieldConverter extends HpNgaAbstractReferenceFieldConverter {

	@Override
	boolean canConvert(HpNgaSchemaField schemaField) {
		return isReference(schemaField) && isContainerLink(schemaField) && !schemaField.isMultiValue();
	}
	
	@Override
	@Nullable
	ContainerLinkFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField,
			boolean isCreation, List<String> entitiesWithNameField) {
		if (isNotRequiredOnCreation(schemaField, isCreation)) {
			return null;
		}
		// Example: targets [requirement_document, requirement_folder] give [requirement_document,
		// requirement_folder]; a single test-suite link target gives just [requirement_folder].
		List<String> targetTypes = new ArrayList<>();
		for (HpNgaSchemaFieldTypeData.HpNgaSchemaFieldTarget fieldTarget : schemaField.getTargets()) {
			if (HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT.getId().equals(fieldTarget.getType())) {
				targetTypes.add(HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT.getId());
			}
		}
		targetTypes.add(HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_FOLDER.getId());
		ContainerLinkFieldBuilder builder = managedFields.newContainerLinkField();

		// The type field is registered as a dependency of this field before the target restriction
		// below is attached.
		managedFields.addDependency((FieldBuilder) builder, ArtifactFields.TYPE);
		if (schemaField.getName().equals("parent") && isRequirementParent(schemaField)) {
			builder.mapsTo(HpNgaFieldTemplates.REQUIREMENT_PARENT);
		}

		return builder.requiresTargetAttributeValue(ArtifactFields.TYPE, targetTypes);
	}

}
