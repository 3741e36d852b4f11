/*
 * Turns Number or String fields that have allowed values into single labelled-option fields,
 * except the system Module field. Each built field depends on the read-only type field. It is
 * volatile when empty if it is optional and has a default option. System fields are mapped by
 * original name to the shared status, priority, severity, resolution or configuration field, and
 * some of those mappings also make the field read-only for certain artifact types. Every system
 * field ends up required when non-empty.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldBuilders;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.util.Optional;

public class QaSymphonySingleSelectFieldConverter extends QaSymphonyFieldConverter {

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		// Module fields are rejected even though they pass the type and options test.
		return isSingleSelectType(field) && !isModuleField(field);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		ValueWithLabelFieldBuilder fieldBuilder = Fields.newValueWithLabelField()
				.dependsOn(QaSymphonyFieldBuilders.readOnlyType().create());

		// Both conditions must hold, as in the multi-select converter.
		if (hasDefaultOption(field) && !field.isRequired()) {
			fieldBuilder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}

		if (field.isSystemField()) {

			// A null original name becomes empty, so every name check below fails and no mapping
			// applies.
			String originalName = Optional.ofNullable(field.getOriginalName()).orElse("");
			
			// Example: StatusTestRun on a test run type maps to status and becomes read-only; on
			// any other type it maps to status but stays editable.
			if ("StatusTestRun".equals(originalName)) {
				fieldBuilder.mapsTo(ArtifactFields.STATUS);
				// The helper's result is assigned back, so the builder returned by readOnly() is
				// the one used from here on.
				fieldBuilder = setReadOnlyIfTestRun(fieldBuilder, typeId);
			} else if ("Status".equals(originalName)) {
				fieldBuilder.mapsTo(ArtifactFields.STATUS);
			} else if (isPriorityField(originalName)) {
				fieldBuilder.mapsTo(ArtifactFields.PRIORITY);
			} else if ("Severity".equals(originalName)) {
				fieldBuilder.mapsTo(ArtifactFields.SEVERITY);
			} else if ("Reason".equals(originalName)) {
				fieldBuilder.mapsTo(ArtifactFields.RESOLUTION);
			} else if ("SubmitterDefect".equals(originalName)) {
				// The submitter is not mapped, but it is made read-only.
				fieldBuilder.readOnly();
			} else if ("ConfigurationTestRun".equals(originalName)) {
				fieldBuilder.mapsTo(QaSymphonyFieldTemplates.CONFIGURATION);
				// Unlike status, the configuration field is made read-only on test log types, not
				// on test run types.
				fieldBuilder = setReadOnlyIfTestLog(fieldBuilder, typeId);
			}

			// Runs for every system field, mapped or not, after the name branches.
			fieldBuilder.requiredIfNonEmpty();
		}
		return fieldBuilder;
	}
	
	private ValueWithLabelFieldBuilder setReadOnlyIfTestRun(ValueWithLabelFieldBuilder builder, String typeId) {
		return QaSymphonyTypeIds.isTestRun(typeId) ? builder.readOnly() : builder;
	}

	private boolean hasDefaultOption(QaSymphonyField field) {
		return field.getAllowedValues().stream().filter(QaSymphonyOption::isDefault).findAny().isPresent();
	}

	/**
	 * Static and package-visible, so code in this package can call it without an instance.
	 */
	static boolean isSingleSelectType(QaSymphonyField field) {
		String type = field.getType();
		return ("Number".equals(type) || "String".equals(type)) && field.hasAllowedValues();
	}

	static boolean isModuleField(QaSymphonyField field) {
		return field.isSystemField() && "Module".equals(field.getOriginalName());
	}
	
	private boolean isPriorityField(String originalName) {
		return "Priority".equals(originalName) || "PriorityTestCase".equals(originalName)
				|| "PriorityTestRun".equals(originalName);
	}
	
	private ValueWithLabelFieldBuilder setReadOnlyIfTestLog(ValueWithLabelFieldBuilder builder, String typeId) {
		return QaSymphonyTypeIds.isTestLog(typeId) ? builder.readOnly() : builder;
	}
}
