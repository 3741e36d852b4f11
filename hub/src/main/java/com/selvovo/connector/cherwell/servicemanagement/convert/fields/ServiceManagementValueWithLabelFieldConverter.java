/*
 * Turns validated text field definitions, meaning fields with a fixed list of allowed values, into
 * value-with-label schema fields. canConvert rejects person fields and a short list of unsupported
 * names. createFieldBuilder first maps well-known names onto shared fields and then registers a
 * dependency with the managed fields. The dependencies form a chain from type to service to
 * category to subcategory.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;

import java.util.List;

public class ServiceManagementValueWithLabelFieldConverter implements ServiceManagementFieldConverter<ValueWithLabel> {
	/**
	 * Matched by exact, case-sensitive name, unlike the name checks elsewhere in this class, which
	 * ignore case.
	 */
	private static final List<String> UNSUPPORTED_FIELDS = ImmutableList.of("SmartClassifySearchString");

	/**
	 * Both templates are created once so that mappings and dependencies point at the same field
	 * instances.
	 */
	private static final FieldTemplate<ValueWithLabel> SERVICE = FieldTemplate.newFieldTemplate("service", "Service");
	private static final FieldTemplate<ValueWithLabel> CATEGORY = FieldTemplate.newFieldTemplate("category", "Category");

	@Override
	public boolean canConvert(BusinessObjectFieldDefinition definition) {
		return "text".equalsIgnoreCase(definition.getType()) && definition.isValidated()
				&& !UNSUPPORTED_FIELDS.contains(definition.getName())
				&& !ServiceManagementPersonHandleFieldConverter.isPersonField(definition);
	}

	@Override
	public FieldBuilder<ValueWithLabel, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
			ManagedFields managedFields) {
		ValueWithLabelFieldBuilder builder = managedFields.newValueWithLabelField();
		applyFieldMappings(builder, definition);
		// The dependency is added after the mappings, on the same builder that is returned to the
		// caller.
		applyDependency(builder, definition, managedFields);

		return builder;
	}

	private void applyFieldMappings(ValueWithLabelFieldBuilder builder, BusinessObjectFieldDefinition definition) {
		if ("Status".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(ArtifactFields.STATUS);
		} else if ("CloseCode".equalsIgnoreCase(definition.getName())
				|| "Cause".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(ArtifactFields.RESOLUTION);
		} else if ("Service".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(SERVICE);
		} else if ("Category".equalsIgnoreCase(definition.getName())) {
			builder.mapsTo(CATEGORY);
		}
	}

	private void applyDependency(ValueWithLabelFieldBuilder builder, BusinessObjectFieldDefinition definition,
			ManagedFields managedFields) {
		// A field named "Category" is mapped to CATEGORY above and also depends on SERVICE.
		// "Subcategory" then depends on CATEGORY. Every other field, including Service and Status,
		// depends on the artifact type.
		if ("category".equalsIgnoreCase(definition.getName())) {
			managedFields.addDependency(builder, SERVICE);
		} else if ("subcategory".equalsIgnoreCase(definition.getName())) {
			managedFields.addDependency(builder, CATEGORY);
		} else {
			managedFields.addDependency(builder, ArtifactFields.TYPE);
		}
	}
}
