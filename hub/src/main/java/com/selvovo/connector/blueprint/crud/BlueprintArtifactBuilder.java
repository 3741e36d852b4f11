/*
 * Turns an artifact change set into the Blueprint request model. The constructor takes the
 * artifact view of the delta once. build then picks one of two forms. An artifact that already
 * exists is identified by its Blueprint id and version, and a new one by its parent id and type
 * id. Both forms carry one property for each changed non-standard field. The kind of each property
 * is chosen from the field's Java type, and its value is read through the conversion obtained from
 * the injected Conversions for that artifact.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DoubleFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DoubleMaxFractionalDigits;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintConstants;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;
import com.selvovo.connector.blueprint.model.BlueprintProperty;
import com.selvovo.connector.blueprint.model.BlueprintUser;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintArtifactBuilder {
	private final ArtifactDelta delta;
	private final Artifact artifact;
	private final Conversions conversions;

	public BlueprintArtifactBuilder(ArtifactDelta delta, Conversions conversions) {
		this.delta = delta;
		this.artifact = delta.toArtifact();
		this.conversions = conversions;
	}

	public BlueprintArtifact build() {
		List<BlueprintProperty> customFields = getCustomFields();
		BlueprintArtifact blueprintArtifact;
		// For an existing artifact only the id and version identify it; the parent and type are
		// not sent.
		if (artifact.isCreated()) {
			blueprintArtifact = BlueprintArtifact.createWithIdAndVersion(
					artifact.<Long> getAttributeChecked(BlueprintFieldTemplates.ID),
					artifact.<Long> getAttributeChecked(BlueprintFieldTemplates.VERSION), customFields);
		} else {
			blueprintArtifact = BlueprintArtifact.createWithParentAndArtifactType(getParentId(),
					artifact.<ValueWithLabel> getAttributeChecked(ArtifactFields.TYPE).getId(), customFields);
		}
		return blueprintArtifact;
	}

	/**
	 * The parent container counts only when this delta changed it; otherwise the project id is
	 * used as the parent. For example, a new artifact with no parent change is created under its
	 * project's id.
	 */
	private String getParentId() {
		Field<ContainerLink> parentField = artifact.getSchema().getField(BlueprintFieldTemplates.PARENT_CONTAINER);
		if (parentField != null && delta.getChangedFields().contains(parentField)) {
			ArtifactHandle parent = artifact.<ContainerLink> getAttributeChecked(parentField).getTarget();
			// The target's Long ID is written in decimal, e.g. 42 becomes "42"; checkNotNull
			// throws if the link has no target.
			return Long.toString(
					Preconditions.checkNotNull(parent).<Long> getAttributeChecked(BlueprintFieldTemplates.ID));
		} else {
			return artifact.<ValueWithLabel> getAttributeChecked(ArtifactFields.PROJECT).getId();
		}
	}

	/**
	 * Fields that did not change are never sent. A field is skipped only when its standard-field
	 * property is exactly Boolean.TRUE, so a null or FALSE property counts as custom. Properties
	 * keep the order of getChangedFields.
	 */
	private List<BlueprintProperty> getCustomFields() {
		List<BlueprintProperty> customFields = new ArrayList<BlueprintProperty>();
		ToModelValueConversion conversion = conversions.forEntity(delta.toArtifact());
		for (Field<?> field : delta.getChangedFields()) {
			if (!Boolean.TRUE.equals(field.getProperty(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD))) {
				ToModelValue fieldValue = conversion.convertValueOf(field);
				BlueprintProperty property = createProperty(field, fieldValue);
				customFields.add(property);
			}
		}

		return customFields;
	}

	private BlueprintProperty createProperty(Field<?> field, ToModelValue fieldValue) {
		BlueprintProperty property;
		// Order matters: String, RichText and any field with the accepts-new-value constraint are
		// all sent as text. That includes choice fields that allow new values, which is why the
		// later ValueWithLabel branch excludes that constraint again.
		if (field.getType().equals(String.class)
				|| field.getType().equals(RichText.class)
				|| field.getConstraints().hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE)) {
			property = BlueprintProperty.createPropertyWithTextValue(field.getIdentity(), getStringValue(fieldValue));
		} else if (field.getType().equals(Long.class)) {
			property = BlueprintProperty.createPropertyWithNumberValue(field.getIdentity(),
					getStringValue(fieldValue));
		} else if (field.getType().equals(Double.class)) {
			property = BlueprintProperty.createPropertyWithNumberValue(field.getIdentity(),
					getDecimalString(fieldValue, field));
		} else if (field.getType().equals(Date.class)) {
			property = BlueprintProperty.createPropertyWithDateValue(field.getIdentity(), getStringValue(fieldValue));
		} else if (field.getType().equals(ValueWithLabel.class)
				&& !field.getConstraints().hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE)) {
			property = BlueprintProperty.createPropertyWithChoice(field.getIdentity(), getStringValue(fieldValue));
		} else if (field.getType().equals(PersonHandle.class)) {
			// A null person produces a collections property with empty user and choice lists
			// rather than a null user.
			Optional<BlueprintUser> user = getUser(fieldValue);
			if (user.isPresent()) {
				property = BlueprintProperty.createPropertyWithCollections(field.getIdentity(),
						ImmutableList.of(user.get()), ImmutableList.<String> of());
			} else {
				property = BlueprintProperty.createPropertyWithCollections(field.getIdentity(),
						new ArrayList<BlueprintUser>(), new ArrayList<String>());
			}
		} else if (field.getType().equals(List.class)) {
			List<BlueprintUser> userList = new ArrayList<>();
			List<String> choicesList = new ArrayList<>();
			addListProperties(field, fieldValue, userList, choicesList);

			property = BlueprintProperty.createPropertyWithCollections(field.getIdentity(), userList, choicesList);
		} else {
			// Types matched by none of the branches still produce a property, carrying only the
			// field identity and no value.
			property = new BlueprintProperty(field.getIdentity());
		}

		return property;
	}

	/**
	 * A null value yields null. Otherwise the number is formatted with ROOT symbols, so the
	 * decimal separator is '.', with no grouping and at most the field's configured fractional
	 * digits. For example, 1234.5678 with 2 digits gives "1234.57".
	 */
	private @Nullable String getDecimalString(ToModelValue fieldValue, Field<?> field) {
		Double value = fieldValue.to(Double.class);
		if (value == null) {
			return null;
		}

		DecimalFormat format = new DecimalFormat();
		format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(field.getConstraints().<DoubleMaxFractionalDigits> getConfiguration(
				DoubleFieldConstraints.MAX_FRACTIONAL_DIGITS).getFractionalDigits());

		return format.format(value);
	}

	/**
	 * Returns null when the converted value is null; callers pass that straight into the property
	 * factories.
	 */
	private @Nullable String getStringValue(ToModelValue fieldValue) {
		String value = fieldValue.to(String.class);
		return value;
	}

	/**
	 * A person is sent as a BlueprintUser holding the handle's PERSON_ID attribute.
	 */
	private Optional<BlueprintUser> getUser(ToModelValue fieldValue) {
		PersonHandle value = fieldValue.to(PersonHandle.class);
		Optional<BlueprintUser> returnValue;
		if (value != null) {
			returnValue = Optional.of(new BlueprintUser(
					value.<Long> getAttributeChecked(BlueprintFieldTemplates.PERSON_ID)));
		} else {
			returnValue = Optional.empty();
		}
		return returnValue;
	}

	private void addListProperties(Field<?> field, ToModelValue fieldValue, List<BlueprintUser> userList,
			List<String> choicesList) {
		// The component type decides which list gets filled: person lists fill the user list, and
		// value-with-label lists fill the choice list as strings. Any other component type leaves
		// both lists empty. checkNotNull throws if a list field has no component type.
		if (Preconditions.checkNotNull(field.getComponentType()).equals(PersonHandle.class)) {
			List<PersonHandle> value = fieldValue.toListOf(PersonHandle.class);
			for (PersonHandle handle : value) {
				userList.add(new BlueprintUser(handle.<Long> getAttributeChecked(BlueprintFieldTemplates.PERSON_ID)));
			}
		} else if (Preconditions.checkNotNull(field.getComponentType()).equals(ValueWithLabel.class)) {
			List<String> value = fieldValue.toListOf(String.class);
			choicesList.addAll(value);
		}
	}

}
