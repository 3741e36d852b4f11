package com.selvovo.connector.ptc.integrity.convert.fields;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldProperties;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts IntegrityWorkItem to Field. Implements common conversion
 * functionality. See {@link IntegrityFieldConverters} for pre-registered
 * converters
 * 
 * 
 */
abstract class IntegrityFieldsToFieldConverter {

	protected final IntegrityFieldCreationContext context;

	IntegrityFieldsToFieldConverter(IntegrityFieldCreationContext context) {
		this.context = context;
	}

	/**
	 * Returns null when the id, name or type is missing, before any builder is created.
	 */
	@Nullable
	Field<?> createField(IntegrityWorkItem workItem) {
		Integer id = workItem.getNumericalId();
		String name = workItem.getName();
		String type = workItem.getType();
		String display = workItem.getDisplayName();
		if (name == null || id == null || type == null) {
			return null;
		}

		FieldBuilder<?, ?> builder = createFieldBuilder(workItem);

		builder.identity(id.toString());
		// The display name is optional, so the raw name serves as the label when it is absent.
		builder.label(display == null ? name : display);
		/* Store the localized/real field name */
		builder.property(IntegrityFieldProperties.LOCALIZED_FIELD_NAME_KEY,
				name);

		// This runs after createFieldBuilder, so the read-only and required flags are layered on
		// top of whatever the subclass already set.
		evaluatePropertiesForQueryLanguage(workItem, builder);

		return builder.create();
	}

	private void evaluatePropertiesForQueryLanguage(
			IntegrityWorkItem workItem, FieldBuilder<?, ?> builder) {
		boolean isMetadataReadonly = isReadOnly(workItem);
		boolean isMetadataRequired = isRequired(workItem);

		evaluatePropertiesForQueryLanguageWithMetadata(builder,
				isMetadataReadonly, isMetadataRequired);
	}

	@VisibleForTesting
	void evaluatePropertiesForQueryLanguageWithMetadata(
			FieldBuilder<?, ?> builder, boolean isMetadataReadonly,
			boolean isMetadataRequired) {
		// In a Query Language context, converters that opt in do not get the metadata read-only
		// flag. Everywhere else it is applied whenever the metadata says so.
		if (isMetadataReadonly && !isQueryLanguageEnabledForReadOnlyProperty()) {
			builder.readOnly();
		}

		// The same opt-out rule applies to the required flag.
		if (isMetadataRequired
				&& !isQueryLanguageEnabledForRequiredProperty()) {
			builder.required();
		}
	}

	private boolean isQueryLanguageEnabledForRequiredProperty() {
		return isQueryLanguageContext()
				&& supportsModificationOfRequiredPropertyForQueryLanguage();
	}

	private boolean isQueryLanguageEnabledForReadOnlyProperty() {
		return isQueryLanguageContext()
				&& supportsModificationOfReadOnlyPropertyForQueryLanguage();
	}

	protected boolean isQueryLanguageContext() {
		return Objects.equals(context.getSchemaType(),
				IntegritySchemaType.QUERY_LANGUAGE_RETRIEVAL);
	}

	/**
	 * Overrides this value to enable modification of the required property for a
	 * specific field converter. Defaults to FALSE, since this property is disabled
	 * by default for fields in Query Language schema
	 */
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return false;
	}

	/**
	 * Overrides this value to enable modification of the readonly property for a
	 * specific field converter. Defaults to FALSE, since this property is disabled
	 * by default for fields in Query Language schema
	 */
	protected boolean supportsModificationOfReadOnlyPropertyForQueryLanguage() {
		return false;
	}

	/**
	 * Returns true if this {@link IntegrityWorkItem} only supports read
	 * operations.
	 */
	boolean isReadOnly(IntegrityWorkItem workItem) {

		String editabilityRule = workItem.getStringValue("editabilityRule");
		// Without an editability rule the field is always editable, even when it supports logging
		// text.
		boolean readOnly = false;

		/*
		 * With an editability rule present, a rule of "(false)" or a field
		 * that supports logging text is treated as read-only
		 */
		if (editabilityRule != null) {
			readOnly = "(false)".equals(editabilityRule)
					|| Objects.equals(workItem.getBooleanValue("loggingText"), Boolean.TRUE);
		}

		return readOnly;
	}

	/**
	 * Returns true if this IntegrityWorkItem is required
	 */
	boolean isRequired(IntegrityWorkItem field) {
		String name = field.getName();

		
		// Throws a NullPointerException with the field metadata in its message. createField has
		// already rejected null names before reaching this point.
		name = Preconditions.checkNotNull(name, "PTC Integrity field should have a non-null name value. Field metadata: %s", field);
		
		return context.isRequiredField(name);
	}

	/**
	 * -- can this converter convert the given {@link IntegrityWorkItem} to a
	 * model {@link Field}
	 */
	abstract boolean canConvert(IntegrityWorkItem workItem);

	/**
	 * Convert the given {@link IntegrityWorkItem} into a {@link Field}.
	 * 
	 * @return field builder -- Builder for model type
	 */
	abstract FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem);

	/**
	 * Returns true if the IntegrityWorkItem holds multiple values.
	 */
	boolean isMultiValued(IntegrityWorkItem workItem) {
		// Only an explicit TRUE counts as multi-valued, so a null or missing value means
		// single-valued.
		return Boolean.TRUE.equals(workItem.getBooleanValue("isMultiValued"));
	}
}
