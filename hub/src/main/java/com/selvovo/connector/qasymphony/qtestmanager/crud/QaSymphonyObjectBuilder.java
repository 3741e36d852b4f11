/*
 * Builds the payload for creating or updating an object from an artifact delta. Fields from the
 * object schema go into an attribute map keyed by field identity. Dynamically discovered fields
 * become a list of properties with numeric ids and string values. All values are converted with
 * the conversion obtained for the delta. For test logs, the status is then forced and missing
 * execution dates are filled in. Finally a few entries are read back out of the map and passed to
 * the QaSymphonyObject constructor together with the whole map.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.qasymphony.qtestmanager.convert.fields.QaSymphonyContainerLinkFieldConverter;
import com.selvovo.connector.qasymphony.qtestmanager.convert.fields.QaSymphonyFieldConverter;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyIdValueField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyProperty;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyObjectBuilder {

	private final ArtifactDelta delta;
	private final Conversions conversions;

	public QaSymphonyObjectBuilder(ArtifactDelta delta, Conversions conversions) {
		this.delta = delta;
		this.conversions = conversions;
	}

	/**
	 * Entries read for the constructor are null when the delta did not change that field, unless
	 * the test-log step put them in. The casts rely on the value types chosen in setStaticField
	 * and handleTestLogRequiredFields.
	 */
	public QaSymphonyObject build(ValueWithLabel type) {
		Map<String, Object> attributes = new HashMap<>();
		List<QaSymphonyProperty> properties = new ArrayList<>();
		ToModelValueConversion conversion = conversions.forEntity(delta);
		// This has to run before the test-log step so that its putIfAbsent calls see execution
		// dates already supplied by the delta and keep them.
		handleChangedFields(conversion, attributes, properties);

		// some fields are required when executing test logs.
		if (QaSymphonyTypeIds.isTestLog(type.getId())) {
			handleTestLogRequiredFields(conversion, attributes);
		}

		return new QaSymphonyObject((String) attributes.get(ArtifactFields.SUMMARY.getIdentity()), attributes,
				(String) attributes.get(QaSymphonyFieldTemplates.MODULE.getIdentity()),
				properties,
				(String) attributes.get(ArtifactFields.RICH_TEXT_DESCRIPTION.getIdentity()),
				(QaSymphonyIdValueField) attributes.get(TestManagementFields.TEST_CASE.getIdentity()),
				(QaSymphonyIdValueField) attributes.get(ArtifactFields.STATUS.getIdentity()));
	}

	/**
	 * Comment fields are skipped entirely. The static check comes before the scope check, so a
	 * static project or type field still lands in the map. A dynamically discovered project or
	 * type field is dropped.
	 */
	private void handleChangedFields(ToModelValueConversion conversion, Map<String, Object> staticFieldMap,
			List<QaSymphonyProperty> properties) {
		for (Field<?> field : delta.getChangedFields()) {
			if (ArtifactFields.COMMENTS.equals(field.getFieldTemplate())) {
				continue;
			} else if (isStaticField(field)) {
				setStaticField(field, conversion, staticFieldMap);
			} else if (notScopeField(field)) {
				setProperty(properties, getPropertyId(field),
						conversion.convertValueOf(field).to(String.class));
			}
		}
	}

	/**
	 * Only the presence of the IS_DYNAMICALLY_DISCOVERED property is tested, not its value.
	 */
	private boolean isStaticField(Field<?> field) {
		// If this is a dynamically discovered field, we can assume it is not a static field
		return !field.hasProperty(QaSymphonyFieldConverter.IS_DYNAMICALLY_DISCOVERED);
	}

	/**
	 * Test case values become QaSymphonyIdValueField. A null rich-text description is stored as an
	 * empty string instead of null. Every other static field is stored as a String.
	 */
	private void setStaticField(Field<?> field, ToModelValueConversion conversion, Map<String, Object> staticFieldMap) {
		if (isIdValueTestField(field)) {
			staticFieldMap.put(field.getIdentity(),
					conversion.convertValueOf(field).to(QaSymphonyIdValueField.class));
		} else if (ArtifactFields.RICH_TEXT_DESCRIPTION.equals(field.getFieldTemplate())) {
			staticFieldMap.put(field.getIdentity(), Optional.ofNullable(conversion.convertValueOf(field).to(String.class)).orElse(""));
		} else {
			staticFieldMap.put(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
		}
	}

	private boolean isIdValueTestField(Field<?> field) {
		return TestManagementFields.TEST_CASE.equals(field.getFieldTemplate());
	}

	private void setProperty(List<QaSymphonyProperty> properties, String id, @Nullable String value) {
		// A non-numeric id makes Long.parseLong throw NumberFormatException; for example, id
		// "1234" becomes 1234L.
		properties.add(new QaSymphonyProperty(Long.parseLong(id), value));
	}

	/**
	 * Uses the PROPERTY_ID_KEY property when it is present. Otherwise it falls back to the field
	 * identity, which then has to be numeric for setProperty.
	 */
	private String getPropertyId(Field<?> field) {
		String propertyId = field.getProperty(QaSymphonyContainerLinkFieldConverter.PROPERTY_ID_KEY);
		if (propertyId == null) {
			return field.getIdentity();
		} else {
			return propertyId;
		}
	}

	/**
	 * Project and type describe the artifact's scope, so they are never sent as properties.
	 */
	private boolean notScopeField(Field<?> field) {
		final FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		return !ArtifactFields.PROJECT.equals(fieldTemplate) && !ArtifactFields.TYPE.equals(fieldTemplate);
	}

	private void handleTestLogRequiredFields(ToModelValueConversion conversion, Map<String, Object> staticFieldMap) {
		// Execution end date and start date are mandatory for test logs, therefore fill them in
		// if they were not provided
		final String exeEndDateId = QaSymphonyFieldTemplates.EXECUTED_END_DATE.getIdentity();
		final String exeStartDateId = QaSymphonyFieldTemplates.EXECUTED_START_DATE.getIdentity();
		// The status is always overwritten with the delta's converted STATUS value, even when the
		// field did not change. The dates are converted eagerly but stored only when their keys
		// are absent.
		staticFieldMap.put(ArtifactFields.STATUS.getIdentity(),
				conversion.convertValueOf(ArtifactFields.STATUS).to(QaSymphonyIdValueField.class));
		staticFieldMap.putIfAbsent(exeEndDateId,
				conversion.convertValueOf(QaSymphonyFieldTemplates.EXECUTED_END_DATE).to(
						String.class));
		staticFieldMap
				.putIfAbsent(exeStartDateId,
						conversion.convertValueOf(QaSymphonyFieldTemplates.EXECUTED_START_DATE)
								.to(String.class));
	}
}
