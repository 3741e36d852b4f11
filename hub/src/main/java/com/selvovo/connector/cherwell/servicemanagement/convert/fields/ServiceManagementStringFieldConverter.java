/*
 * Turns free-text business object field definitions into string schema fields. canConvert takes
 * only text fields that are not validated and are neither person fields nor the task type field,
 * which leaves validated text to the value-with-label converter. createFieldBuilder then builds a
 * string field that allows line breaks, limits its length when a size is known, and picks a target
 * mapping from the field name.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

public class ServiceManagementStringFieldConverter implements ServiceManagementFieldConverter<String> {
	private static final FieldTemplate<String> PRIORITY = FieldTemplate.newFieldTemplate(StandardFields.PRIORITY,
			"priority", "Priority");

	@Override
	public boolean canConvert(BusinessObjectFieldDefinition definition) {
		// Type "TEXT" or "text" both pass. Because this test needs isValidated to be false and the
		// value-with-label converter needs it true, a text field is claimed by at most one of the
		// two.
		return "text".equalsIgnoreCase(definition.getType()) && !definition.isValidated()
				&& !ServiceManagementPersonHandleFieldConverter.isPersonField(definition)
				&& !isTaskTypeField(definition);
	}

	private boolean isTaskTypeField(BusinessObjectFieldDefinition definition) {
		return ServiceManagementFieldTemplates.TASK_TYPE.getIdentity().equalsIgnoreCase(definition.getName());
	}

	@Override
	public FieldBuilder<String, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
			ManagedFields managedFields) {
		StringFieldBuilder builder = managedFields.newStringField().withLineBreaks();

		// When this is null, no length limit is added. Otherwise the builder caps input at that
		// many characters.
		Integer maxSize = definition.getMaximumSizeAsInteger();
		if (maxSize != null) {
			builder.maxLength(maxSize);
		}
		applyFieldMappings(builder, definition);

		return builder;
	}

	/**
	 * Names are compared ignoring case, and the first matching branch wins. For example, "RECID"
	 * becomes the required, read-only record id, both IncidentID and TaskID become the formatted
	 * id, and any other name, such as "Notes", gets no mapping.
	 */
	private void applyFieldMappings(StringFieldBuilder builder, BusinessObjectFieldDefinition definition) {
		if ("Title".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(ArtifactFields.SUMMARY);
		} else if ("Description".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(ArtifactFields.DESCRIPTION);
		} else if ("RecID".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(ServiceManagementFieldTemplates.RECORD_ID).required().readOnly();
		} else if ("IncidentID".equalsIgnoreCase(definition.getName())
				|| "TaskID".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(ArtifactFields.FORMATTED_ID).required().readOnly();
		} else if ("Priority".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(PRIORITY);
		}
	}

}
