/*
 * Turns an artifact delta into a RequisiteProRequirements payload with one requirement of the type
 * given to create. Full name, full text and version label are copied directly. Every other changed
 * field becomes either a list value or a field value keyed by the field's label. Only fields the
 * delta reports as changed reach these generic values, so unchanged attributes are not sent.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProDateUtils;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProRequirementFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProUtils;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProFieldValue;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProListValue;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RequisiteProRequirementsBuilder {
	/**
	 * Requirement type id, set on every requirement this builder makes; the constructor rejects
	 * null.
	 */
	private final String type;

	public RequisiteProRequirements fromDelta(ArtifactDelta input) {
		Artifact artifact = input.toArtifact();

		RequisiteProRequirement req = new RequisiteProRequirement();
		req.setType(type);
		// Full name is required; full text and version label may be absent and are passed on as
		// null.
		req.setFullName(artifact.getAttributeChecked(RequisiteProRequirementFields.FULL_NAME));

		req.setFullText(artifact.getAttribute(RequisiteProRequirementFields.FULL_TEXT));
		req.setVersionLabel(artifact.getAttribute(RequisiteProRequirementFields.VERSION_LABEL));

		Collection<RequisiteProFieldValue> fieldValues = new ArrayList<RequisiteProFieldValue>();
		Collection<RequisiteProListValue> listValues = new ArrayList<RequisiteProListValue>();

		for (Field<?> field : input.getChangedFields()) {
			// These fields are either set directly above, set by the create operation (the package)
			// or belong to the scope, so they are skipped to keep them out of the generic field and
			// list values.
			if (RequisiteProFields.PROJECT.equals(field) || RequisiteProFields.TYPE.equals(field)
					|| RequisiteProRequirementFields.FULL_NAME.equals(field)
					|| RequisiteProRequirementFields.FULL_TEXT.equals(field)
					|| RequisiteProRequirementFields.VERSION_LABEL.equals(field)
					|| RequisiteProRequirementFields.PACKAGE_CREATION.equals(field)) {
				continue;
			}

			// For Collections
			if (RequisiteProUtils.isComponentTypeAssignableFrom(field, ValueWithLabel.class)) {
				// Each element of a multi-valued field becomes its own list value under the same
				// label, so two selected ids "a" and "b" give two entries; an empty collection
				// adds none.
				Collection<ValueWithLabel> vwls = getValueWithLabels(field, artifact);
				for (ValueWithLabel vwl : vwls) {
					listValues.add(new RequisiteProListValue(field.getLabel(), vwl.getId()));
				}
				continue;
			}

			// For List Values
			if (RequisiteProUtils.isTypeAssignableFrom(field, ValueWithLabel.class)) {
				// Because this check comes after the collection check, only single-valued fields
				// reach it; a null value is sent as an empty id.
				listValues.add(new RequisiteProListValue(field.getLabel(), attributeToString(field, artifact)));
				continue;
			}

			// For Date Values
			if (RequisiteProUtils.isTypeAssignableFrom(field, Date.class)) {

				String text;
				Object attribute = artifact.getAttribute(field);

				// The field's precision picks the format: MINUTES precision is formatted as a
				// time, and any other precision as a date.
				if  (field.getConstraints().getConfiguration(DateTimeFieldConstraints.PRECISION)
						.getPrecision() == TimeUnit.MINUTES)
				{
					// Value as Time
					text = RequisiteProDateUtils.formatTime((Date) attribute);
				} else {
					// Value as Date
					text = RequisiteProDateUtils.formatDate((Date) attribute);
				}

				fieldValues.add(new RequisiteProFieldValue(field.getLabel(), text));
				continue;
			}

			// For Field Values
			fieldValues.add(new RequisiteProFieldValue(field.getLabel(), attributeToString(field, artifact)));
		}

		// set fieldValues and listValues and return the new RequisiteProRequirements object
		req.setFieldValues(fieldValues);
		req.setListValues(listValues);

		return new RequisiteProRequirements(req);
	}

	/**
	 * The value must be a Collection, or checkArgument throws IllegalArgumentException; the
	 * elements are cast unchecked, so an element of the wrong type only fails when it is iterated.
	 */
	private Collection<ValueWithLabel> getValueWithLabels(Field<?> field, Artifact artifact) {
		Object attribute = artifact.getAttributeChecked(field);
		Preconditions.checkArgument(attribute instanceof Collection<?>);

		@SuppressWarnings("unchecked")
		Collection<ValueWithLabel> vwls = (Collection<ValueWithLabel>) attribute;
		return vwls;
	}

	/**
	 * A single ValueWithLabel becomes its id, any other value its toString, and null becomes "" so
	 * that every field value carries a string.
	 */
	private String attributeToString(Field<?> field, Artifact artifact) {

		final String text;
		Object attribute = artifact.getAttribute(field);

		if (attribute == null) {
			text = "";
		} else {
			text =  RequisiteProUtils.isTypeAssignableFrom(field, ValueWithLabel.class) ?
				((ValueWithLabel) attribute).getId() : attribute.toString();
		}
		return text;
	}

	/**
	 * Factory method; a null type fails with NullPointerException in the constructor.
	 */
	public static RequisiteProRequirementsBuilder create(String type) {
		return new RequisiteProRequirementsBuilder(type);
	}

	private RequisiteProRequirementsBuilder(String type) {
		this.type = Preconditions.checkNotNull(type);
	}
}
