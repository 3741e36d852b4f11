/*
 * Builds value-with-label fields, meaning fields whose values come from a set of options, for
 * Remedy SOAP and REST schemas. On the SOAP side, any element whose type lacks the xsd: prefix is
 * accepted. That field depends on the artifact type field, may be relabeled, and stores the simple
 * type name taken from its type. On the REST side, ENUM fields are accepted along with a fixed set
 * of forced fields picked by database name. Support-group and support-organization fields get
 * hierarchical-type properties, and some fields are flagged as needing REST option values. The
 * public static predicates let other converters, such as the string converter, apply the same
 * rules.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestCategorizationFields;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestCompanyFields;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestLocationFields;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestOrganizationFields;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestSupportGroupFields;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField.RemedyRestFieldDataType;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyValueWithLabelSchemaFieldConverter extends RemedySchemaFieldConverter<ValueWithLabel> {

	/**
	 * Relabels the SOAP element Service_Type; a name not in this map keeps its default label.
	 */
	private static final ImmutableMap<String, String> fieldLabelMapping = ImmutableMap.of("Service_Type",
			"Incident Type");
	/**
	 * Covers both the spaced and the underscored REST database name, so either form gets the same
	 * label.
	 */
	private static final ImmutableMap<String, String> restFieldLabelMappings = ImmutableMap.of("Service Type",
			"Incident Type", "Service_Type", "Incident Type");

	@Override
	public boolean canConvert(RemedyWsdlElement element) {
		// Accepts any type without the xsd: prefix: a type such as "s0:StatusType" is accepted,
		// while "xsd:string" or "xsd:int" is not.
		return !isXsdType(element.getType());
	}

	@Override
	public boolean canConvert(RemedyRestField restField) {
		return restField.getDataType().equals(RemedyRestFieldDataType.ENUM) || isForcedVwlField(restField);
	}

	private boolean isXsdType(String fieldType) {
		return fieldType.startsWith("xsd:");
	}

	/**
	 * True if any one of the six name checks matches, even for a STRING field. The string
	 * converter calls this to leave such fields to this converter.
	 */
	public static boolean isForcedVwlField(RemedyRestField restField) {
		return isSupportGroupField(restField) || isCategorizationField(restField)
				|| isSupportOrganizationField(restField) || isLocationField(restField)
				|| isManufacturerField(restField) || isResolutionMethodField(restField);
	}

	private static boolean isCategorizationField(RemedyRestField restField) {
		return RemedyRestCategorizationFields.isCategorizationField(restField.getFieldDatabaseName());
	}

	@Override
	protected FieldBuilder<ValueWithLabel, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
		ValueWithLabelFieldBuilder builder = createField(element.getName());
		builder.property(RemedyFieldProperties.SIMPLETYPE_NAME,
				getSimpleTypeName(element.getName(), element.getType()));

		return builder;
	}

	@Override
	protected FieldBuilder<ValueWithLabel, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
		return createFieldForRest(artifactType, restField);
	}

	private ValueWithLabelFieldBuilder createField(String soapFieldName) {
		ValueWithLabelFieldBuilder fieldBuilder = Fields.newValueWithLabelField();
		// Only the SOAP path adds this dependency on the artifact type field; createFieldForRest
		// does not.
		fieldBuilder.dependsOn(RemedyArtifactFields.TYPE);
		if (fieldLabelMapping.containsKey(soapFieldName)) {
			fieldBuilder.label(fieldLabelMapping.get(soapFieldName));
		}
		return fieldBuilder;
	}

	private String getSimpleTypeName(String soapFieldName, String fieldType) {
		// "s0:Status" splits into ["s0", "Status"] and yields "Status". A type with no colon, or
		// with two colons, gives a length other than 2, and checkState throws
		// IllegalStateException.
		String[] typeNameSplit = fieldType.split(":");
		checkState(typeNameSplit.length == 2,
				"WSDL element {0} has type attribute that is not of expected format: {1}", soapFieldName, fieldType);
		return typeNameSplit[1];
	}

	private FieldBuilder<ValueWithLabel, ?> createFieldForRest(ValueWithLabel artifactType,
			RemedyRestField restField) {
		// A REST field without a database name fails here with NullPointerException, before any
		// builder is created.
		String databaseName = checkNotNull(restField.getFieldDatabaseName());
		ValueWithLabelFieldBuilder fieldBuilder = Fields.newValueWithLabelField();
		if (restFieldLabelMappings.containsKey(databaseName)) {
			fieldBuilder.label(restFieldLabelMappings.get(databaseName));
		}

		// The else-if means a field matching both the support-group and organization checks gets
		// only the support-group properties.
		if (isSupportGroupField(restField)) {
			setSupportGroupProperty(fieldBuilder);
			setIdFieldNameProperty(fieldBuilder, artifactType, databaseName);
		} else if (isSupportOrganizationField(restField)) {
			setSupportOrganizationProperty(fieldBuilder);
		}

		if (needsRestOptionValue(restField)) {
			fieldBuilder.property(RemedyFieldProperties.NEEDS_REST_OPTION_VALUE, true);
		}

		return fieldBuilder;
	}

	private static boolean isSupportGroupField(RemedyRestField restField) {
		return RemedyRestSupportGroupFields.isSupportGroupField(restField.getFieldDatabaseName());
	}

	private void setSupportGroupProperty(ValueWithLabelFieldBuilder fieldBuilder) {
		fieldBuilder.property(RemedyFieldProperties.REMEDY_HIERARCHICAL_FIELD_TYPE, "support-group");
	}

	/**
	 * The first match wins, and the artifact-type-specific check comes first. For a change or work
	 * order, "ASGRP" maps to "ASGRPID", while "Assigned Group" on any type maps to "Assigned Group
	 * ID". A support-group field matching none of these gets no ID field name property.
	 */
	private void setIdFieldNameProperty(ValueWithLabelFieldBuilder fieldBuilder, ValueWithLabel artifactType,
			String databaseName) {
		if (isChangeOrWorkOrderSupportGroup(artifactType, databaseName)) {
			fieldBuilder.property(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME, "ASGRPID");
		} else if (isAssignedGroup(databaseName)) {
			fieldBuilder.property(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME, "Assigned Group ID");
		} else if (isOwnerGroup(databaseName)) {
			fieldBuilder.property(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME, "Owner Group ID");
		} else if (isVendorGroup(databaseName)) {
			fieldBuilder.property(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME, "Vendor Group ID");
		} else if (isProblemGroup(databaseName)) {
			fieldBuilder.property(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME,
					"Support Group ID Pbm Mgr");
		} else if (isAssigneeGroupTask(databaseName)) {
			fieldBuilder.property(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME, "Assignee Group ID");
		}
	}

	/**
	 * Both conditions must hold, so "ASGRP" on an artifact type that is neither a work order nor a
	 * change returns false.
	 */
	public static boolean isChangeOrWorkOrderSupportGroup(ValueWithLabel artifactType, @Nullable String databaseName) {
		return (RemedyArtifactType.isWorkOrder(artifactType) || RemedyArtifactType.isChange(artifactType))
				&& "ASGRP".equals(databaseName);
	}

	public static boolean isAssignedGroup(@Nullable String databaseName) {
		return "Assigned Group".equals(databaseName);
	}

	public static boolean isOwnerGroup(@Nullable String databaseName) {
		return "Owner Group".equals(databaseName);
	}

	public static boolean isVendorGroup(@Nullable String databaseName) {
		return "Vendor Group".equals(databaseName);
	}

	public static boolean isProblemGroup(@Nullable String databaseName) {
		return "Assigned Group Pblm Mgr".equals(databaseName);
	}

	public static boolean isAssigneeGroupTask(@Nullable String databaseName) {
		return "Assignee Group".equals(databaseName);
	}

	private static boolean isSupportOrganizationField(RemedyRestField restField) {
		return RemedyRestOrganizationFields.isOrganizationField(restField.getFieldDatabaseName());
	}

	private static boolean isLocationField(RemedyRestField restField) {
		return RemedyRestLocationFields.isLocationField(restField.getFieldDatabaseName());
	}

	private void setSupportOrganizationProperty(ValueWithLabelFieldBuilder fieldBuilder) {
		fieldBuilder.property(RemedyFieldProperties.REMEDY_HIERARCHICAL_FIELD_TYPE, "support-organization");
	}

	private static boolean isManufacturerField(RemedyRestField restField) {
		return RemedyRestCompanyFields.isManufacturerField(restField.getFieldDatabaseName());
	}

	/**
	 * Location and manufacturer fields are forced into value-with-label fields but are not flagged
	 * here. Categorization fields are flagged unless they are the product name/model field.
	 */
	private boolean needsRestOptionValue(RemedyRestField restField) {
		return (isCategorizationField(restField) && !isProductNameModelField(restField))
				|| isSupportGroupField(restField) || isSupportOrganizationField(restField)
				|| isResolutionMethodField(restField);
	}

	private boolean isProductNameModelField(RemedyRestField restField) {
		return RemedyRestCategorizationFields.isProductNameModel(restField.getFieldDatabaseName());
	}

	private static boolean isResolutionMethodField(RemedyRestField restField) {
		return "Resolution Method".equals(restField.getFieldDatabaseName());
	}

}
