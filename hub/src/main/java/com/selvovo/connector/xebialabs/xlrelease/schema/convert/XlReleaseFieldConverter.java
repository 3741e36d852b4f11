/*
 * Picks a type-specific converter for a template variable and turns the variable into a schema
 * field. getConverter scans a fixed registry, and convertToField then asks the chosen subclass for
 * a typed builder. It applies identity, label, the required constraint and three variable
 * properties to every result. Subclasses supply only the match test and the initial builder.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class XlReleaseFieldConverter<T> {

	/**
	 * Scanned in this order and the first match wins. With the shown match tests no two converters
	 * accept the same variable, because the two string converters split on whether a value
	 * provider is present.
	 */
	private static final List<XlReleaseFieldConverter<?>> CONVERTERS = ImmutableList.of(
			new XlReleaseStringFieldConverter(), new XlReleaseBooleanFieldConverter(),
			new XlReleaseIntegerFieldConverter(), new XlReleaseDateFieldConverter(),
			new XlReleaseMultiStringFieldConverter(), new XlReleaseStringListBoxFieldConverter());

	/**
	 * Returns null when no converter accepts the variable, for example an unhandled type string,
	 * so callers must check the result before converting.
	 */
	public static @Nullable XlReleaseFieldConverter<?> getConverter(XlReleaseField field) {
		return CONVERTERS.stream().filter(converter -> converter.canConvert(field)).findFirst().orElse(null);
	}

	protected abstract boolean canConvert(XlReleaseField field);

	/**
	 * The template method. The subclass builder comes first, and the common identity, label,
	 * constraint and property steps are layered on before create() freezes the field.
	 */
	public Field<T> convertToField(XlReleaseField field) {
		FieldBuilder<T, ?> builder = createFieldBuilder(field);

		// A missing key fails here with NullPointerException, because the key becomes the field
		// identity.
		builder.identity(Preconditions.checkNotNull(field.getKey())).label(getLabel(field));
		setConstraints(field, builder);
		setProperties(field, builder);

		return builder.create();
	}

	protected abstract FieldBuilder<T, ?> createFieldBuilder(XlReleaseField field);

	/**
	 * Falls back to the key when the label is null or empty. A variable with label "" and key
	 * "env" is labelled "env".
	 */
	private String getLabel(XlReleaseField field) {
		if (Strings.isNullOrEmpty(field.getLabel())) {
			return Preconditions.checkNotNull(field.getKey());
		} else {
			return Preconditions.checkNotNull(field.getLabel());
		}
	}

	/**
	 * Only the required flag is carried over; a variable that is not required leaves the builder
	 * unconstrained.
	 */
	private void setConstraints(XlReleaseField field, FieldBuilder<?, ?> builder) {
		if (field.isRequired()) {
			builder.required();
		}
	}

	/**
	 * Every converted field is tagged as a variable and keeps its variable type and template
	 * variable id. A null type or id throws NullPointerException.
	 */
	private void setProperties(XlReleaseField field, FieldBuilder<?, ?> builder) {
		builder.property(XlReleaseFields.VARIABLE_FIELD, true);
		builder.property(XlReleaseFields.VARIABLE_TYPE, Preconditions.checkNotNull(field.getType()));
		builder.property(XlReleaseFields.VARIABLE_ID, Preconditions.checkNotNull(field.getTemplateVariableId()));
	}
}
