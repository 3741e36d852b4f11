package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldPropertyKeys;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base class that picks a type-specific converter and adds the properties every field shares.
 */
public abstract class PpmProFieldConverter {

	/**
	 * Order matters: the first converter whose canConvert accepts a field wins, so more general
	 * converters placed earlier hide later ones for overlapping type ids.
	 */
	private static final PpmProFieldConverter[] CONVERTERS = {
			new PpmProStringFieldConverter(),
			new PpmProValueWithLabelFieldConverter(),
			new PpmProLongFieldConverter(),
			new PpmProDoubleFieldConverter(),
			new PpmProMultiValueWithLabelFieldConverter(),
			new PpmProRichTextFieldConverter(),
			new PpmProDateTimeFieldConverter(),
			new PpmProDateFieldConverter(),
			new PpmProPersonFieldConverter(),
			new PpmProParentFieldConverter(),
			new PpmProBooleanFieldConverter(),
			new PpmProProjectContainerFieldConverter() };

	/**
	 * check conditions and create a field
	 */
	public static Field<?> convert(PpmProObjectMethod entityField, boolean isCreation) {
		// Unsupported fields, including those without a type id, fail with a ConnectorException
		// naming the label.
		PpmProFieldConverter converter = getConverter(entityField);
		if (converter == null) {
			throw new ConnectorException(MessageFormat.format("Attribute ''{0}'' is not supported",
					entityField.getLabel()));
		}
		return converter.createField(entityField, isCreation);
	}

	/**
	 * get the correct converter if there is a converter that can handle the given fieldType
	 */
	private @Nullable
	static PpmProFieldConverter getConverter(PpmProObjectMethod entityField) {
		String entityFieldType = entityField.getFieldTypeId();
		// Fields without a type id are never converted, so converters can rely on a non-null type
		// id.
		if (entityFieldType == null) {
			return null;
		}
		for (PpmProFieldConverter converter : CONVERTERS) {
			if (converter.canConvert(entityField)) {
				return converter;
			}
		}
		return null;
	}

	/**
	 * let the converter create the field builder and then set the properties common to all fields
	 */
	private Field<?> createField(PpmProObjectMethod entityField, boolean isCreation) {
		FieldBuilder<?, ?> fieldBuilder = createFieldBuilder(entityField, isCreation);

		String entityFieldLabel = entityField.getLabel();
		// Without a label, one is built from id and method, for example "518: startDate".
		String connectorFieldLabel = Strings.isNullOrEmpty(entityFieldLabel) ? entityField.getMethodId() + ": "
				+ entityField.getMethod() : entityFieldLabel;

		// Throws NullPointerException when the method id is missing.
		fieldBuilder.identity(Preconditions.checkNotNull(entityField.getMethodId()))
				.label(Preconditions.checkNotNull(connectorFieldLabel))
				.property(PpmProFieldPropertyKeys.FIELD_TYPE_ID, entityField.getFieldTypeId())
				.property(PpmProFieldPropertyKeys.FIELD_SUBTYPE_ID, entityField.getFieldSubTypeId())
				.property(PpmProFieldPropertyKeys.METHOD, entityField.getMethod());

		// The parent link stays writable even when reported read-only, since its builder makes it
		// required.
		if (entityField.isReadOnly(isCreation) && !isParentField(entityField)) {
			fieldBuilder.readOnly();
		}
		// The project field is never forced required here; its converter decides that from
		// isCreation.
		if (entityField.isRequired() && !isProjectField(entityField)) {
			fieldBuilder.required();
		}
		return fieldBuilder.create();
	}

	private boolean isParentField(PpmProObjectMethod entityField) {
		return PpmProParentFieldConverter.TASK_PARENT_METHOD_ID.equals(entityField.getMethodId());
	}

	private boolean isProjectField(PpmProObjectMethod entityField) {
		return "528".equals(entityField.getMethodId());
	}

	/**
	 * notify the field methods should be called for, because the type is supported and correct
	 */
	public static Predicate<PpmProObjectMethod> isSupported() {
		return entityField -> {
			// Null entries are rejected, not passed to getConverter.
			if (entityField == null) {
				return false;
			}
			return getConverter(entityField) != null;
		};
	}

	/**
	 * refine the supported fields to those that are available for any operation
	 */
	public static Predicate<PpmProObjectMethod> isFieldAvailableInSchema() {
		return entityField -> entityField.isOnInsert() || entityField.isOnSelect() || entityField.isOnUpdate();
	}

	/**
	 * select all fields for which the operation (onInsert) is allowed (for creation)
	 */
	public static Predicate<PpmProObjectMethod> isFieldForCreation() {
		return entityField -> entityField.isOnInsert();
	}

	/**
	 * detects (user-defined) non-standard fields.
	 */
	public static boolean isNonStandardField(PpmProObjectMethod entityField) {
		// user-defined fields have the word "UDF" in their "method"
		return entityField.getMethod().contains("UDF");
	}

	/**
	 * Fields without the method property are never considered user-defined.
	 */
	public static boolean isNonStandardField(Field<?> field) {
		return field.hasProperty(PpmProFieldPropertyKeys.METHOD)
				&& field.getPropertyChecked(PpmProFieldPropertyKeys.METHOD).contains("UDF");
	}

	// protected abstract methods for the converters

	/**
	 * tell whether the field could be converted by this converter
	 */
	protected abstract boolean canConvert(PpmProObjectMethod entityField);

	/**
	 * build the field using the field's type specific fields
	 */
	protected abstract FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation);

	/**
	 * Provides a date that is offset from the current year by the provided number of years. The date is always set to
	 * January 1.
	 * 
	 * @param yearsOffset
	 *            the number of years to offset the date from now.
	 * @return date offset in time.
	 */
	protected Date getDateConstraint(int yearsOffset) {
		// Using GMT keeps the bounds at midnight UTC regardless of the server time zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Example: in 2030 an offset of 20 gives 2050-01-01 and -20 gives 2010-01-01.
		calendar.add(Calendar.YEAR, yearsOffset);
		int year = calendar.get(Calendar.YEAR);
		calendar.clear(); // Clear out all the other fields to set the time to midnight, Jan 1.
		calendar.set(year, Calendar.JANUARY, 1);

		return calendar.getTime();
	}

}
