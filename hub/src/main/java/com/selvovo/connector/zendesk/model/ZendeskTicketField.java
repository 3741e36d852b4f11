/*
 * Models one ticket field parsed by Gson from a ticket-field JSON object, and turns it into what
 * the schema layer needs: an identity, a label, list options and flags. The field's type string
 * drives most answers. Membership in CUSTOM_TYPES decides whether the numeric id or the type
 * string is the identity, and whether custom or system options are used. WRITE_ONCE_TYPES marks
 * types that may only be set once. The PROPERTY_ keys let other code attach the id and the custom
 * and deactivated flags to a schema field.
 */
package com.selvovo.connector.zendesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ZendeskTicketField {
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_TEXTAREA = "textarea";
	public static final String TYPE_CHECKBOX = "checkbox";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_DECIMAL = "decimal";
	public static final String TYPE_REGEXP = "regexp";
	public static final String TYPE_TAGGER = "tagger";

	/**
	 * Type strings treated as custom fields; any type not listed here, such as subject or
	 * priority, counts as a system field.
	 */
	public static final List<String> CUSTOM_TYPES = ImmutableList.of(TYPE_TEXT, TYPE_TEXTAREA, TYPE_CHECKBOX,
			TYPE_DATE, TYPE_INTEGER, TYPE_DECIMAL, TYPE_REGEXP, TYPE_TAGGER);

	public static final String TYPE_SUBJECT = "subject";
	public static final String TYPE_DESCRIPTION = "description";
	public static final String TYPE_STATUS = "status";
	public static final String TYPE_TICKET_TYPE = "tickettype";
	public static final String TYPE_PRIORITY = "priority";
	public static final String TYPE_BASIC_PRIORITY = "basic_priority";
	public static final String TYPE_ASSIGNEE = "assignee";

	/**
	 * Only the description type is write-once; isWriteOnce checks membership here.
	 */
	public static final List<String> WRITE_ONCE_TYPES = ImmutableList.of(TYPE_DESCRIPTION);

	/**
	 * Schema property carrying the numeric field id, which the ticket-field options operation puts
	 * into its request path.
	 */
	public static final FieldPropertyKey<Long> PROPERTY_ID = FieldPropertyKey
			.longProperty("com.selvovo.connector.zendesk.model.ZendeskTicketField.propertyID");

	public static final FieldPropertyKey<Boolean> PROPERTY_CUSTOM_FIELD = FieldPropertyKey
			.booleanProperty("com.selvovo.connector.zendesk.model.ZendeskTicketField.customField");

	public static final FieldPropertyKey<Boolean> PROPERTY_DEACTIVATED = FieldPropertyKey
			.booleanProperty("com.selvovo.connector.zendesk.model.ZendeskTicketField.deactivated");

	@SuppressWarnings("unused")
	@SerializedName("id")
	private Long id;

	@SerializedName("type")
	private String type;

	@SerializedName("title")
	private String title;

	@SerializedName("description")
	private String description;

	@SerializedName("active")
	private boolean active;

	@SerializedName("required")
	private boolean required;

	@SerializedName(value = "regexp_for_validation")
	private String regexpForValidation;

	@SerializedName(value = "custom_field_options")
	private List<ZendeskFieldOption> customFieldOptions;

	@SerializedName(value = "system_field_options")
	private List<ZendeskFieldOption> systemFieldOptions;

	@Nullable
	public Long getId() {
		return id;
	}

	public @Nullable String getDescription() {
		return description;
	}

	@Nullable
	public String getIdentity() {
		// A custom field is identified by its numeric id and a system field by its type, so a
		// tagger field with id 360 gives "360" and a priority field gives "priority"; a custom
		// field therefore needs a parsed id.
		return isCustomField() ? id.toString() : type;
	}

	@NonNull
	public List<ValueWithLabel> getFieldOptions() {
		// The choice follows isCustomField, so a system field ignores any custom_field_options in
		// the payload and a custom field ignores system_field_options.
		return isCustomField() ? ValueWithLabels.fromObjects(customFieldOptions)
				: ValueWithLabels.fromObjects(systemFieldOptions);
	}

	@Nullable
	public String getLabel() {
		return title;
	}

	public boolean isCustomField() {
		return CUSTOM_TYPES.contains(type);
	}

	/**
	 * One entry of an options array; value becomes the option value and name becomes its label.
	 */
	private static class ZendeskFieldOption implements ValueWithLabels.ToValueWithLabel {
		@SuppressWarnings("unused")
		private String name;

		@SuppressWarnings("unused")
		private String value;

		@NonNull
		@Override
		public ValueWithLabel toValueWithLabel() {
			return ValueWithLabel.create(value, name);
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isRequired() {
		// Always reports false; the parsed required flag is exposed only through
		// isRequiredForCompletion.
		return false;
	}

	@Nullable
	public String getType() {
		return type;
	}

	@Nullable
	public String getRegexForValidation() {
		return regexpForValidation;
	}

	public boolean isRequiredForCompletion() {
		return required;
	}

	public boolean isWriteOnce() {
		return WRITE_ONCE_TYPES.contains(getType());
	}
}
