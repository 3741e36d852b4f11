/*
 * Converts multi-valued Integrity relationship fields into artifact-link collection field
 * builders. canConvert first rejects the shared-by and referenced-by fields, then accepts the
 * contains field unconditionally, and accepts any other field only if it is a supportable
 * relationship field that is also multi-valued. createFieldBuilder restricts targets by type,
 * applies the inherited field properties and, for contains alone, maps to the CONTAINS template;
 * contains is also forced read-only.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.List;

class IntegrityMultiArtifactLinkFieldConverter extends IntegrityArtifactLinkFieldConverter {

	IntegrityMultiArtifactLinkFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(IntegrityWorkItem workItem) {
		if (isUnsupportedField(workItem)) {
			return false;
		} else {
			if (isContainsField(workItem)) {
				// no need for pick list to restrict type. Create as a multi link field
				return true;
			} else {
				// only supported relationship fields that are multi-valued
				return isSupportableRelationshipField(workItem) && isMultiValued(workItem);
			}
		}
	}

	private boolean isUnsupportedField(IntegrityWorkItem workItem) {
		return IntegrityLocalizedFieldNames.sharedBy(context.getRepositoryState()).equals(workItem.getName())
				|| IntegrityLocalizedFieldNames.referencedBy(context.getRepositoryState()).equals(workItem.getName());
	}

	@Override
	FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
		// Steps run in a fixed sequence: target type restriction, then the inherited properties,
		// then the template mapping.
		ArtifactLinkCollectionFieldBuilder newMultiValueArtifactLinkField = Fields.newMultiValueArtifactLinkField();
		setTargetAttributeValues(workItem, newMultiValueArtifactLinkField);
		setFieldProperties(workItem, newMultiValueArtifactLinkField);
		setMapsToValues(workItem, newMultiValueArtifactLinkField);
		return newMultiValueArtifactLinkField;
	}

	private void setTargetAttributeValues(IntegrityWorkItem workItem,
			ArtifactLinkCollectionFieldBuilder newMultiValueArtifactLinkField) {
		if (isContainsField(workItem)) {
			return;// no allowed types required.
		}
		List<String> allowedTypes = getAllowedToTypes(workItem);
		// An empty list adds no restriction, so links may then target artifacts of any type.
		if (!allowedTypes.isEmpty()) {
			newMultiValueArtifactLinkField.requiresTargetAttributeValue(ArtifactFields.TYPE, allowedTypes);
		}

	}

	private void setMapsToValues(IntegrityWorkItem workItem,
			ArtifactLinkCollectionFieldBuilder newMultiValueArtifactLinkField) {
		if (isContainsField(workItem)) {
			newMultiValueArtifactLinkField.mapsTo(IntegrityFieldTemplates.CONTAINS);
		}

	}

	@Override
	boolean isReadOnly(IntegrityWorkItem workItem) {
		// The contains field is read-only even when the superclass would allow writing.
		return isContainsField(workItem) || super.isReadOnly(workItem);
	}

	private boolean isContainsField(IntegrityWorkItem workItem) {
		return IntegrityLocalizedFieldNames.contains(context.getRepositoryState()).equals(workItem.getName());
	}

}
