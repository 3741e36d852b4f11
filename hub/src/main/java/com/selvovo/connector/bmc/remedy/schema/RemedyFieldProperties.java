package com.selvovo.connector.bmc.remedy.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;

import java.text.MessageFormat;

public class RemedyFieldProperties {

	/**
	 * The field (in the same form) from which this field is derived.
	 */
	public static final FieldPropertyKey<String> DERIVED_FROM = FieldPropertyKey.stringProperty("derived-from-field");

	/**
	 * The simple type name from a WSDL schema field.
	 */
	public static final FieldPropertyKey<String> SIMPLETYPE_NAME = FieldPropertyKey
			.stringProperty("simple-type-name");

	/**
	 * If true, this field is not supplied by the user.
	 */
	public static final FieldPropertyKey<Boolean> SYNTHETIC = FieldPropertyKey.booleanProperty("synthetic-field");

	/**
	 * The WSDL name of a field.
	 */
	public static final FieldPropertyKey<String> WSDL = FieldPropertyKey.stringProperty("wsdl-name");

	/**
	 * The field in this form that provides the login id for this field.
	 */
	public static final FieldPropertyKey<String> LOGIN_ID_FIELD = FieldPropertyKey.stringProperty("login-id-field");

	/**
	 * Name of REST person field, if any, associated with this field.
	 */
	public static final FieldPropertyKey<String> PERSON_NAME_REST_FIELD = FieldPropertyKey
			.stringProperty("person-name-rest-field");

	/**
	 * Name of the field that holds the support group id associated with this field.
	 */
	public static final FieldPropertyKey<String> REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME = FieldPropertyKey
			.stringProperty("remedy-rest-support-group-id-field-name");

	/**
	 * Whether this field can be represented in the Remedy REST API.
	 */
	public static final FieldPropertyKey<Boolean> IS_REST_FIELD = FieldPropertyKey.booleanProperty("is-rest-field");

	/**
	 * The ID of a Remedy field.
	 */
	public static final FieldPropertyKey<String> REMEDY_FIELD_ID = FieldPropertyKey.stringProperty("remedy-field-id");

	/**
	 * The name of this field in a remedy form.
	 */
	public static final FieldPropertyKey<String> REMEDY_FIELD_NAME = FieldPropertyKey.stringProperty("remedy-field-name");

	/**
	 * The name of this field in a remedy form when creating a new artifact.
	 */
	public static final FieldPropertyKey<String> REMEDY_FIELD_NAME_CREATE = FieldPropertyKey.stringProperty("remedy-field-name-create");

	/**
	 * The name of this field in a remedy base form.
	 */
	public static final FieldPropertyKey<String> REMEDY_FIELD_NAME_BASE_FORM = FieldPropertyKey.stringProperty("remedy-field-name-base-form");

	/**
	 * The type of the hierarchical field remedy field
	 */
	public static final FieldPropertyKey<String> REMEDY_HIERARCHICAL_FIELD_TYPE = FieldPropertyKey.stringProperty("remedy-hierarchical-field-type");

	/**
	 * The maximum length of the corresponding summary field in this form
	 */
	public static final FieldPropertyKey<Long> SUMMARY_FIELD_MAX_LENGTH = FieldPropertyKey.longProperty("summary-field-max-length");
	
	/**
	 * Whether needs rest option value to be set while saving the field
	 */
	public static final FieldPropertyKey<Boolean> NEEDS_REST_OPTION_VALUE = FieldPropertyKey.booleanProperty("needs-rest-option-value");
	
	/**
	 * Fails with IllegalArgumentException unless the field carries DERIVED_FROM, so callers should
	 * test isDerived first. The message is formatted eagerly even when the check passes.
	 */
	public static String derivedFrom(Field<?> field) {
		Preconditions.checkArgument(
				isDerived(field),
				MessageFormat
						.format("Field {0} is not a derived field. Cannot get derived-from field.", field));
		return field.getPropertyChecked(DERIVED_FROM);

	}

	/**
	 * Throws IllegalArgumentException when the field has no simple type name rather than returning
	 * null.
	 */
	public static String getSimpleTypeName(Field<?> field) {
		Preconditions.checkArgument(field.hasProperty(RemedyFieldProperties.SIMPLETYPE_NAME), MessageFormat.format("Field has no simpleType: {0}", field));
		return field.getPropertyChecked(SIMPLETYPE_NAME);
	}
	
	/**
	 * Throws IllegalArgumentException when the field has no WSDL name rather than returning null.
	 */
	public static String getWsdlName (final Field<?> field) {
		Preconditions.checkArgument(field.hasProperty(RemedyFieldProperties.WSDL), MessageFormat.format("Field has no WSDL name: {0}", field));
		return field.getPropertyChecked(RemedyFieldProperties.WSDL);
	}
	
	/**
	 * A field counts as derived whenever the DERIVED_FROM property is present, whatever its value.
	 */
	public static boolean isDerived(Field<?> field) {
		return field.hasProperty(DERIVED_FROM);
	}

	/**
	 * @param field
	 * @return true if the field is synthetic (user does not specify its value)
	 */
	public static boolean isSynthetic(Field<?> field) {
		// A missing SYNTHETIC property means false, so only fields explicitly marked true are
		// synthetic.
		return field.hasProperty(SYNTHETIC) ? field.<Boolean> getPropertyChecked(SYNTHETIC) : false;
	}

	/**
	 * Only the presence of LOGIN_ID_FIELD is tested, not its value.
	 */
	public static boolean hasDistinctLoginIdField(Field<?> field) {
		return field.hasProperty(LOGIN_ID_FIELD);
	}

	/**
	 * Meant for the login id field; true whenever PERSON_NAME_REST_FIELD is present.
	 */
	public static boolean hasAssociatedPersonNameField(Field<?> loginIdField) {
		return loginIdField.hasProperty(PERSON_NAME_REST_FIELD);
	}
	
	public static boolean needsRestOptionValue(Field<?> field) {
		// Absent property means false; the short-circuit keeps getPropertyChecked from being
		// called on a field without it.
		return field.hasProperty(NEEDS_REST_OPTION_VALUE) && field.<Boolean>getPropertyChecked(NEEDS_REST_OPTION_VALUE);
	}

	/**
	 * Holds only keys and static helpers, so it is never instantiated.
	 */
	private RemedyFieldProperties() {
		// static
	}
}
