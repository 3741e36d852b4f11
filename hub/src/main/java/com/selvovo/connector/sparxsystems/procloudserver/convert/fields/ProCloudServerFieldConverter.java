/*
 * Maps a property's field attributes to a schema field builder by asking a fixed list of converter
 * subclasses, in order, which one accepts the field. The chosen subclass builds the type-specific
 * builder. The shared steps then check the field, set its identity, label and namespace property,
 * and, outside query-language use, mark it read-only or required. Callers should check isSupported
 * before convert, since convert throws a ConnectorException in the cases where isSupported returns
 * false.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.fields;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerNamespaces;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerOslcProperty;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceElement;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ProCloudServerFieldConverter {
	/**
	 * Order matters because getConverter returns the first converter that accepts a field. For
	 * example, a string-typed title field with allowed values goes to the string converter, not
	 * the value-with-label one.
	 */
	@SuppressWarnings("nls")
	private static final ProCloudServerFieldConverter[] CONVERTERS = { new ProCloudServerStringFieldConverter(),
			new ProCloudServerDateTimeFieldConverter(), new ProCloudServerValueWithLabelFieldConverter(),
			new ProCloudServerRichTextFieldConverter() };

	/**
	 * Field names that are always made read-only, whatever the field reports; names are compared
	 * exactly.
	 */
	@SuppressWarnings("nls")
	private static final Set<String> FORCED_READONLY_FIELD_IDS = ImmutableSet.of("resourcetype");

	public static boolean isSupported(ProCloudServerOslcProperty property) {
		ProCloudServerFieldAttributes field = property.getFieldDetails();
		return field == null ? false : getConverter(field) != null;
	}

	@Nullable
	public static FieldBuilder<?, ?> convert(ProCloudServerOslcProperty property, boolean isQueryLanguage) {
		ProCloudServerFieldAttributes fieldDetails = property.getFieldDetails();
		if (fieldDetails == null) {
			throw new ConnectorException("Could not retrieve field details from property");
		}
		ProCloudServerFieldConverter converter = getConverter(fieldDetails);
		if (converter == null) {
			throw new ConnectorException(MessageFormat.format("Attribute ''{0}'' is not supported", fieldDetails
					.getName()));
		}
		return converter.createFieldBuilder(fieldDetails, isQueryLanguage);
	}

	@Nullable
	private static ProCloudServerFieldConverter getConverter(ProCloudServerFieldAttributes field) {
		for (ProCloudServerFieldConverter converter : CONVERTERS) {
			if (converter.canConvert(field)) {
				return converter;
			}
		}
		return null;
	}

	private FieldBuilder<?, ?> createFieldBuilder(ProCloudServerFieldAttributes field, boolean isQueryLanguage) {
		validateField(field);

		ProCloudServerResourceElement propertyDefinition = field.getPropertyDefinition();
		String name = field.getName();
		String displayName = field.getDisplayName();
		// The namespace comes from the property definition's type. validateField has already
		// rejected a missing definition, name or display name, so the checkNotNull calls here only
		// restate that for such a field.
		String namespace = ProCloudServerNamespaces.getNamespaceFromPropertyDefinition(Preconditions
				.checkNotNull(propertyDefinition).getType());

		FieldBuilder<?, ?> builder = createFieldBuilder(field)
				.identity(Preconditions.checkNotNull(name))
				.label(Preconditions.checkNotNull(displayName))
				.property(ProCloudServerFieldPropertyKeys.NAMESPACE, namespace);

		// Read-only and required constraints are left off when building a query-language field.
		if (!isQueryLanguage) {
			setReadOnlyAndRequiredFieldConstraints(field, builder);
		}
		return builder;
	}

	private void validateField(ProCloudServerFieldAttributes field) {
		if (field.getName() == null || field.getDisplayName() == null) {
			throw new ConnectorException("No name found for field");
		}
		if (field.getPropertyDefinition() == null) {
			throw new ConnectorException("No property definition found for field");
		}
	}

	protected abstract boolean canConvert(ProCloudServerFieldAttributes field);

	protected abstract FieldBuilder<?, ?> createFieldBuilder(ProCloudServerFieldAttributes field);

	private void setReadOnlyAndRequiredFieldConstraints(ProCloudServerFieldAttributes field, FieldBuilder<?, ?> builder) {
		Boolean isReadOnly = field.getReadOnly();
		// A null read-only flag counts as writable.
		if ((isReadOnly != null && isReadOnly) || FORCED_READONLY_FIELD_IDS.contains(field.getName())) {
			builder.readOnly();
		}
		// Title fields are the only ones made required here.
		if (field.isTitleField()) {
			builder.required();
		}
	}
}
