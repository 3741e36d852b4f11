/*
 * Turns SOAP WSDL elements and REST field descriptions into schema fields. It first picks a
 * concrete converter from a fixed, ordered registry, then runs shared steps around the subclass's
 * createField. Callers use getConverter, or hasConverter for REST fields, and then call
 * convertSoapField, which returns a finished Field, or convertRestField, which returns a builder
 * wrapped by ManagedFields with dependencies added and not yet created. In both paths, identity,
 * label and field template are filled only where the subclass builder left them null, so a
 * subclass can preset them. Flags, volatility and properties are then layered on top.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestFieldConstants;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Locale;

public abstract class RemedySchemaFieldConverter<T> {

	protected static final Integer REST_ENUM_DATA_TYPE = 6;

	private static final String ATTACHMENT_FIELD_PREFIX = "z1d";
	/**
	 * The order of this list matters because both getConverter methods take the first converter
	 * whose canConvert accepts the input. If two subclasses accept the same field, the earlier one
	 * wins, so reordering can change which kind of field is produced.
	 */
	private static final Collection<RemedySchemaFieldConverter<?>> converters;

	static {
		ImmutableList.Builder<RemedySchemaFieldConverter<?>> listBuilder = ImmutableList.builder();
		listBuilder.add(new RemedyDateTimeSchemaFieldConverter());
		listBuilder.add(new RemedyDateSchemaFieldConverter());
		listBuilder.add(new RemedyLongSchemaFieldConverter());
		listBuilder.add(new RemedyStringSchemaFieldConverter());
		listBuilder.add(new RemedyValueWithLabelSchemaFieldConverter());
		listBuilder.add(new RemedyPersonSchemaFieldConverter());
		listBuilder.add(new RemedyCompanySchemaFieldConverter());
		listBuilder.add(new RemedyDoubleSchemaFieldConverter());
		converters = listBuilder.build();
	}

	/**
	 * There is no hasConverter for WSDL elements, so an element that no converter accepts surfaces
	 * only as this IllegalArgumentException, which names the element.
	 */
	public static RemedySchemaFieldConverter<?> getConverter(final RemedyWsdlElement element) {
		return converters.stream()
				.filter(converter -> converter.canConvert(element))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(MessageFormat.format(
						"No schema field converter found for field {0}", element.getName())));
	}

	/**
	 * {@code true} if a converter exists for the given REST field of the artifact type.
	 */
	public static boolean hasConverter(RemedyRestField restField, ValueWithLabel artifactType) {
		// A REST field is rejected before any converter is consulted only when all three tests
		// hold: it has no SOAP field name, the type is not REST-only, and its database name starts
		// with "z1d" in any letter case. For example, a field named "z1D_File" with no SOAP name
		// on a non-REST-only type gives false. Otherwise the same canConvert check that
		// getConverter uses decides, so a true result here means getConverter will not throw.
		if (!existedInSoapConnector(restField) &&
				!RemedyArtifactType.isRestOnlyType(artifactType) &&
				isAttachmentRelatedField(restField)) {
			return false;
		}
		return converters.stream().anyMatch(converter -> converter.canConvert(restField));
	}

	/**
	 * A non-null SOAP field name is the only sign used here that the field has a SOAP counterpart.
	 */
	private static boolean existedInSoapConnector(RemedyRestField restField) {
		return restField.getSoapFieldName() != null;
	}

	private static boolean isAttachmentRelatedField(RemedyRestField restField) {
		// The name is lower-cased before the prefix test, so "Z1D..." and "z1d..." both match the
		// lower-case prefix.
		return restField.getFieldDatabaseName().toLowerCase(Locale.getDefault()).startsWith(ATTACHMENT_FIELD_PREFIX);
	}

	public static RemedySchemaFieldConverter<?> getConverter(
			RemedyRestField restField) {
		return converters.stream()
				.filter(converter -> converter.canConvert(restField))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(MessageFormat.format(
						"No schema field converter found for field {0}", restField.getFieldDisplayName())));
	}

	public abstract boolean canConvert(RemedyWsdlElement element);

	public abstract boolean canConvert(
			RemedyRestField restField);

	/**
	 * The element name serves as identity, as label, as the key for the standard-template lookup
	 * and as the key for the volatility rules. The WSDL name is stored as a property on the field.
	 */
	public Field<?> convertSoapField(ValueWithLabel artifactType,
			RemedyWsdlElement element,
			String wsdlName, boolean readOnly, boolean required) {

		FieldBuilder<T, ?> builder = createField(artifactType, element);

		String soapFieldName = element.getName();
		convertOntoFieldBuilder(builder, soapFieldName, soapFieldName, readOnly, required);
		setFieldTemplate(builder, soapFieldName);

		setVolatility(builder, soapFieldName);

		builder.property(RemedyFieldProperties.WSDL, wsdlName);

		return builder.create();
	}

	/**
	 * Identity is the SOAP name when one exists and the numeric id otherwise, while the label is
	 * always the display name. Template lookup, volatility and the stored field name all use the
	 * databaseName argument. The returned builder is the managed one, so the caller still has to
	 * create the field.
	 */
	public FieldBuilder<T, ?> convertRestField(ValueWithLabel artifactType,
			RemedyRestField restField,
			boolean readOnly, boolean required, String databaseName,
			ManagedFields managedFields) {

		FieldBuilder<T, ?> builder = createField(artifactType, restField);
		convertOntoFieldBuilder(builder, getSoapNameOrNumericId(restField), restField.getFieldDisplayName(), readOnly,
				required);
		setFieldTemplateForRestField(builder, databaseName, restField.getFieldId());
		setVolatilityForRestField(builder, databaseName, artifactType);
		setPropertiesForRestField(builder, databaseName, restField);

		// Dependencies are attached to the builder returned by managedFields, not to the original
		// builder, and that managed builder is what this method returns.
		FieldBuilder<T, ?> managedBuilder = managedFields.newFromExisting(builder);

		new RemedyRestFieldDependencies<T>(managedFields, artifactType)
				.setDependenciesForRestField(managedBuilder, databaseName);

		return managedBuilder;
	}

	/**
	 * Uses the SOAP field name if the field existed in the SOAP connector, otherwise the numeric field id.
	 */
	private String getSoapNameOrNumericId(RemedyRestField restField) {
		// The getter is called a second time, so checkNotNull restates the non-null result the
		// condition has just tested.
		return existedInSoapConnector(restField)
				? Preconditions.checkNotNull(restField.getSoapFieldName())
				: restField.getFieldId();
	}

	private void convertOntoFieldBuilder(FieldBuilder<T, ?> fieldBuilder, String identity, String label,
			boolean readOnly, boolean required) {
		// Values preset by createField win, and identity and label are filled only while still
		// null. The flags are only ever switched on: passing false leaves whatever createField
		// set.
		if (fieldBuilder.getIdentity() == null) {
			fieldBuilder.identity(identity);
		}
		if (fieldBuilder.getLabel() == null) {
			fieldBuilder.label(label);
		}
		if (required) {
			fieldBuilder.required();
		}
		if (readOnly) {
			fieldBuilder.readOnly();
		}
	}

	private void setFieldTemplate(FieldBuilder<T, ?> fieldBuilder, String soapFieldName) {
		// A template preset by createField is kept. Otherwise the SOAP name is looked up, and a
		// null lookup result leaves the field unmapped.
		if (fieldBuilder.getFieldTemplate() == null) {
			mapField(soapFieldName, fieldBuilder);
		}
	}

	private void mapField(String soapFieldName, FieldBuilder<T, ?> fieldBuilder) {
		FieldTemplate<?> standardField = RemedyStandardFieldMappings.getStandardFieldBySoapFieldName(soapFieldName);
		if (standardField != null) {
			fieldBuilder.mapsTo(standardField);
		}
	}

	private void setVolatility(FieldBuilder<T, ?> fieldBuilder, String soapFieldName) {
		// No name appears in both constant sets, so at most one volatility is applied. Names in
		// neither set keep the builder's existing volatility.
		if (RemedySoapFieldConstants.isVolatile(soapFieldName)) {
			fieldBuilder.volatility(Volatility.VOLATILE);
		}
		if (RemedySoapFieldConstants.isVolatileWhenEmpty(soapFieldName)) {
			fieldBuilder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}
	}

	private void setFieldTemplateForRestField(FieldBuilder<T, ?> fieldBuilder, String databaseName, String databaseId) {
		// The rule matches the SOAP path: a preset template is kept, and otherwise the lookup
		// tries the database name before the field id.
		if (fieldBuilder.getFieldTemplate() == null) {
			mapFieldForRestField(databaseName, databaseId, fieldBuilder);
		}
	}

	private void mapFieldForRestField(String databaseName, String databaseId, FieldBuilder<T, ?> fieldBuilder) {
		FieldTemplate<?> standardField =
				RemedyStandardFieldMappings.getStandardFieldByDatabaseNameThenId(databaseName, databaseId);
		if (standardField != null) {
			fieldBuilder.mapsTo(standardField);
		}
	}

	private void setVolatilityForRestField(FieldBuilder<T, ?> fieldBuilder, String databaseName,
			ValueWithLabel artifactType) {
		// Only VOLATILE is applied on this path; the volatile-when-empty rule is used only for
		// SOAP names.
		if (RemedyRestFieldConstants.isVolatile(artifactType, databaseName)) {
			fieldBuilder.volatility(Volatility.VOLATILE);
		}
	}

	private void setPropertiesForRestField(FieldBuilder<T, ?> builder, String databaseName, RemedyRestField restField) {
		// These properties mark the field as coming from REST and record its id and the
		// databaseName passed in. The base-form name is added only when the field has one.
		builder.property(RemedyFieldProperties.IS_REST_FIELD, true);
		builder.property(RemedyFieldProperties.REMEDY_FIELD_ID, restField.getFieldId());
		builder.property(RemedyFieldProperties.REMEDY_FIELD_NAME, databaseName);
		if (restField.getBaseFormDatabaseName() != null) {
			builder.property(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM,
					Preconditions.checkNotNull(restField.getBaseFormDatabaseName()));
		}
	}

	/**
	 * Subclasses build the typed builder here and may preset identity, label or template, which
	 * the shared steps above then leave untouched.
	 */
	protected abstract FieldBuilder<T, ?> createField(ValueWithLabel artifactType,
			RemedyWsdlElement element);

	protected abstract FieldBuilder<T, ?> createField(ValueWithLabel artifactType,
			RemedyRestField restField);

}
