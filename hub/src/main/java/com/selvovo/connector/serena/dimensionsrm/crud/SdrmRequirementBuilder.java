/*
 * Maps an artifact delta to a Dimensions RM Requirement. build first validates the container
 * category when it has changed. It then fills title, description, class name and, for artifacts
 * reporting isCreated, the PUID. Last, it adds every changed field except link lists to the
 * attribute list as name/value strings. All values go through the ToModelValueConversion given at
 * construction, which the create operation binds to the delta with conversions.forEntity(delta).
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmContainerLinkConverter;
import com.selvovo.connector.serena.dimensionsrm.model.NameValue;
import com.selvovo.connector.serena.dimensionsrm.model.NameValueList;
import com.selvovo.connector.serena.dimensionsrm.model.Requirement;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

public class SdrmRequirementBuilder {

	private final ArtifactService artifactService;
	private final ToModelValueConversion conversion;

	public SdrmRequirementBuilder(ArtifactService artifactService, ToModelValueConversion conversion) {
		this.artifactService = artifactService;
		this.conversion = conversion;
	}

	public Requirement build(ArtifactDelta delta) {
		validate(delta);
		Requirement requirement = new Requirement();
		// The attribute list must exist before any values are set, because
		// setRequirementCustomValue appends to it directly.
		requirement.setAttrList(new NameValueList());
		setStandardValues(requirement, delta);
		setRequirementCustomValues(requirement, delta);
		return requirement;
	}

	private void validate(ArtifactDelta delta) {
		Field<ContainerLink> categoryContainerField = delta.toArtifact().getSchema()
				.getFieldChecked(ArtifactFields.CONTAINER_COMPONENT);
		// The category is checked only when the container field is among the changed fields; an
		// unchanged category is never looked up.
		if (delta.getChangedFields().contains(categoryContainerField)) {
			verifyCategoryContainerExists(categoryContainerField, delta);
		}
	}

	/**
	 * Looks up the category's ID through SdrmContainerLinkConverter; when nothing matches, the
	 * whole build fails with a ValidationException on the container field. A null category passes
	 * without a lookup.
	 */
	protected void verifyCategoryContainerExists(Field<ContainerLink> categoryContainerField, ArtifactDelta delta) {
		ContainerLink category = delta.toArtifact().getAttribute(categoryContainerField);
		if (category != null) {
		    String categoryId = Preconditions.checkNotNull(category).getId();
			ContainerLink categoryLink = SdrmContainerLinkConverter.findContainerLinkForId(
					Preconditions.checkNotNull(categoryId), delta.toArtifact(), categoryContainerField, artifactService);
			if (categoryLink == null) {
				ValidationStatus validationStatus = new ValidationStatus();
				validationStatus.addError("Unknown category " + category, categoryContainerField);
				throw new ValidationException(validationStatus);
			}
		}
	}

	private void setStandardValues(Requirement requirement, ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();
		// The title is always set from the summary conversion, whether or not the summary changed.
		requirement.setTitle(conversion.convertValueOf(ArtifactFields.SUMMARY).to(String.class));
		setRequirementDescriptionIfChanged(requirement, delta, artifact);
		// CLASS must be present on the artifact; its label, not the value itself, becomes the
		// class name.
		requirement.setClassName(artifact.getAttributeChecked(SdrmFields.CLASS).getLabel());
		if (artifact.isCreated()) {
			requirement.setPUID(conversion.convertValueOf(SdrmFields.ID).to(String.class));
		}
	}

	private void setRequirementDescriptionIfChanged(Requirement requirement, ArtifactDelta delta, Artifact artifact) {
		if (isChanged(StandardFields.DESCRIPTION, delta)) {
			// When the schema has both fields the rich-text description is used; with neither, no
			// description is set even though it changed.
			if (artifact.getSchema().hasField(ArtifactFields.RICH_TEXT_DESCRIPTION)) {
				String value = conversion.convertValueOf(ArtifactFields.RICH_TEXT_DESCRIPTION).to(String.class);
				requirement.setDescription(value);
			} else if (artifact.getSchema().hasField(ArtifactFields.DESCRIPTION)) {
				String value = conversion.convertValueOf(ArtifactFields.DESCRIPTION).to(String.class);
				requirement.setDescription(value);
			}
		}
	}

	private boolean isChanged(StandardField standardField, ArtifactDelta delta) {
		// True when at least one changed field matches the standard field.
		return FieldIterable.from(delta.getChangedFields()).filter(FieldPredicates.standardField(standardField))
				.iterator().hasNext();
	}

	private void setRequirementCustomValues(Requirement requirement, ArtifactDelta delta) {
		// Changed fields are not filtered against those already mapped in setStandardValues, so a
		// changed summary or description is also sent here as an attribute.
		for (Field<?> field : delta.getChangedFields()) {
			if (!isExcludedField(field)) {
				setRequirementCustomValue(requirement, field);
			}
		}
	}

	private boolean isExcludedField(Field<?> field) {
		// Only ArtifactLink fields are excluded, so their changes are never sent as attributes.
		return field.getComponentType() == ArtifactLink.class;
	}

	private <T> void setRequirementCustomValue(Requirement requirement, Field<T> field) {
		ToModelValue converter = conversion.convertValueOf(field);
		String stringValue = converter.to(String.class);
		// Each attribute is named by the field's identity and carries the value converted to
		// String.
		requirement.getAttrList().getItems().add(new NameValue(field.getIdentity(), stringValue));
	}

}
