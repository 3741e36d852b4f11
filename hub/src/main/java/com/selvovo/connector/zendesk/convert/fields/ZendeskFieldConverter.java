/*
 * Turns a ticket field into a schema field by choosing one of four type-specific converters. Each
 * converter decides from the field's type string whether it applies and supplies a fresh builder.
 * The shared createField then adds the label, description, id property, required and read-only
 * flags, custom-field identity and deactivation marker. Callers should filter with isSupported
 * first, since convert throws for any field whose type no converter accepts.
 */
package com.selvovo.connector.zendesk.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.zendesk.model.ZendeskTicketField;

import java.text.MessageFormat;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ZendeskFieldConverter {

	/**
	 * getConverter tries these in array order and takes the first whose canConvert accepts the
	 * type.
	 */
	private static final ZendeskFieldConverter[] CONVERTERS = { new ZendeskTextFieldConverter(),
			new ZendeskValueWithLabelFieldConverter(), new ZendeskBooleanFieldConverter(),
			new ZendeskSystemFieldConverter() };

	public static Predicate<ZendeskTicketField> isSupported() {
		// A null field, or a field whose type is null or unknown, is reported as unsupported
		// rather than causing an error.
		return ticketField -> ticketField == null ? false : getConverter(ticketField) != null;
	}

	/**
	 * Converts the given {@link ZendeskTicketField} into an {@link Field}.
	 * 
	 * @throws ConnectorException
	 *             if {@code ticketField} is not {@link #isSupported() supported}.
	 */
	public static Field<?> convert(ZendeskTicketField ticketField, boolean isForCreationSchema) {
		ZendeskFieldConverter converter = getConverter(ticketField);
		if (converter == null) {
			throw new ConnectorException(MessageFormat.format(
					"Attribute ''{0}'' of type ''{1}'' is not supported", ticketField.getLabel(),
					ticketField.getType()));
		}
		return converter.createField(ticketField, isForCreationSchema);
	}

	protected abstract boolean canConvert(String fieldType);

	protected abstract FieldBuilder<?, ?> createFieldBuilder(String fieldType);

	@Nullable
	private static ZendeskFieldConverter getConverter(ZendeskTicketField ticketField) {
		String ticketFieldType = ticketField.getType();
		// A null type matches no converter, so convert reports the field as unsupported instead of
		// passing null to canConvert.
		if (ticketFieldType == null) {
			return null;
		}

		for (ZendeskFieldConverter converter : CONVERTERS) {
			if (converter.canConvert(ticketFieldType)) {
				return converter;
			}
		}
		return null;
	}

	private Field<?> createField(ZendeskTicketField ticketField, boolean isForCreationSchema) {

		// Type, label and id must be present; a null value here throws NullPointerException before
		// any field is built.
		FieldBuilder<?, ?> fieldBuilder = createFieldBuilder(Preconditions.checkNotNull(ticketField.getType()));
		fieldBuilder.label(Preconditions.checkNotNull(ticketField.getLabel()));
		fieldBuilder.description(ticketField.getDescription());
		fieldBuilder.property(ZendeskTicketField.PROPERTY_ID, Preconditions.checkNotNull(ticketField.getId()));

		if (ticketField.isReadOnly()) {
			fieldBuilder.readOnly();
		}
		if (ticketField.isRequired()) {
			fieldBuilder.required();
		}

		// Write-once fields must be supplied when creating a ticket but cannot change afterwards,
		// so the creation schema marks them required and any other schema marks them read-only.
		if (ticketField.isWriteOnce()) {
			if (isForCreationSchema) {
				fieldBuilder = fieldBuilder.required();
			} else {
				fieldBuilder = fieldBuilder.readOnly();
			}
		}

		if (ticketField.isCustomField()) {
			// Only custom fields carry an identity, and it must be non-null for them.
			fieldBuilder.identity(Preconditions.checkNotNull(ticketField.getIdentity()));
			fieldBuilder.property(ZendeskTicketField.PROPERTY_CUSTOM_FIELD, true);
		}

		if (!ticketField.isActive()) {
			fieldBuilder.property(ZendeskTicketField.PROPERTY_DEACTIVATED, true);
		}

		return fieldBuilder.create();
	}
}
