/*
 * Every member is a static final value, so the class holds no mutable state and is only used
 * through its static members; the private constructor stops anyone creating an instance. The
 * column, type and table names are plain strings that are compared with names coming from
 * ServiceNow. The field property keys are typed, so a value read through one comes back as a
 * Boolean, String or Long without a cast.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.selvovo.artifacts.schema.FieldPropertyKey;

import java.time.Instant;

/**
 * Constants to support ServiceDesk, such as ServiceNow column names, types, tables and VWL keys.
 */
public class ServiceDeskConstants {

	private ServiceDeskConstants() {

	}

	public static final String EMPTY_VALUE_TOKEN = "";

	/**
	 * Parsed once when the class is loaded; Instant.parse accepts only ISO-8601 text with a zone
	 * designator, so a malformed literal here would make class initialisation fail.
	 */
	public static final Instant MIN_INSTANT = Instant.parse("0001-12-31T08:00:00.000Z");

	public static final String DEFAULT_LANGUAGE = "en";

	/**
	 * Declared as long so it can be used in long arithmetic without a cast; 10000 also fits in an
	 * int, so narrowing it loses nothing.
	 */
	public static final long SN_RECOMMENDED_MAX_PAGE_SIZE = 10000;

	public static final String ACTIVITY_DUE = "activity_due";
	public static final String DESCRIPTION = "description";
	public static final String MOD_COUNT = "sys_mod_count";
	public static final String ELEMENT = "element";
	public static final String ELEMENT_ID = "element_id";
	public static final String LABEL = "label";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String ORDER = "order";
	public static final String SYS_ID = "sys_id";
	public static final String SYS_NAME = "sys_name";
	public static final String PRIORITY = "priority";
	public static final String ACTIVE = "active";
	/**
	 * The two timestamp columns for last update and creation; SYS_CREATED_BY names the creating
	 * user's column next to them.
	 */
	public static final String SYS_UPDATED_ON = "sys_updated_on";
	public static final String SYS_CREATED_ON = "sys_created_on";
	public static final String SYS_CREATED_BY = "sys_created_by";
	public static final String TYPE = "type";
	public static final String INCIDENT_STATE = "incident_state";
	public static final String PROBLEM_STATE = "problem_state";
	public static final String STATE = "state";

	public static final String TASKTOP_STATUS_FIELD = "u_tasktop_status_field";

	/** Name of the user_name field for system fields. */
	public static final String USER_NAME = "user_name";
	
	// keys for ui metadata

	public static final String VWL_PROPERTY_TYPE_HIERARCHY = "type-ancestor-list";
	/**
	 * Plain string keys, unlike the typed FieldPropertyKey constants further down.
	 */
	public static final String VWL_PROPERTY_SEARCH_FILTER_KEY = "search-filter-key";

	// keys for additional typed VWL properties

	public static final FieldPropertyKey<Boolean> FIELD_PROPERTY_PERSON_STORED_AS_STRING = FieldPropertyKey.booleanProperty("PersonStoredAsString");

	public static final FieldPropertyKey<String> FIELD_PROPERTY_ARTIFACT_TYPE_KEY = FieldPropertyKey.stringProperty("ArtifactType");

	public static final FieldPropertyKey<Boolean> FIELD_PROPERTY_ARTIFACT_TYPE_IS_EXTENDED = FieldPropertyKey.booleanProperty("ArtifactTypeIsExtended");

	public static final FieldPropertyKey<String> FIELD_PROPERTY_SERVICENOW_TYPE_KEY = FieldPropertyKey.stringProperty("ServiceNowType");

	public static final FieldPropertyKey<String> FIELD_PROPERTY_TABLE = FieldPropertyKey.stringProperty("field-table");

	public static final FieldPropertyKey<String> FIELD_PROPERTY_CHOICE_FIELD = FieldPropertyKey.stringProperty("choice-field-key");

	public static final FieldPropertyKey<String> FIELD_PROPERTY_CHOICE_TABLE = FieldPropertyKey.stringProperty("choice-table-key");

	/**
	 * A string-typed key, so whoever sets it must encode a list of dependent fields as a single
	 * string.
	 */
	public static final FieldPropertyKey<String> FIELD_PROPERTY_COMMENT_LIST_DEPENDENT_FIELDS = FieldPropertyKey.stringProperty("comment-list-dependent-fields");

	/**
	 * The only long-typed key here, so readers get a Long instead of parsing text.
	 */
	public static final FieldPropertyKey<Long> FIELD_PROPERTY_COMMENT_MAX_LENGTH = FieldPropertyKey.longProperty("comment-max-length");

	/**
	 * Uses the same key text as VWL_PROPERTY_TYPE_HIERARCHY, so the typed key and the plain string
	 * both name type-ancestor-list.
	 */
	public static final FieldPropertyKey<String> FIELD_PROPERTY_TYPE_HIERARCHY = FieldPropertyKey.stringProperty("type-ancestor-list");

	public static final FieldPropertyKey<Boolean> FIELD_PROPERTY_WORKFLOW = FieldPropertyKey.booleanProperty("IsWorkflow");

	public static final FieldPropertyKey<Boolean> FIELD_PROPERTY_SYNTHETIC = FieldPropertyKey.booleanProperty("isSynthetic");
	// all the data types we support handling
	public static final String TYPE_CHOICE = "choice";
	/**
	 * Text types; plain, full UTF-8, translated and HTML variants each have their own type name,
	 * so code that handles text must check each of them.
	 */
	public static final String TYPE_REFERENCE = "reference";
	public static final String TYPE_STRING = "string";
	public static final String TYPE_STRING_UTF = "string_full_utf8";
	public static final String TYPE_TRANSLATED_TEXT = "translated_text";
	public static final String TYPE_HTML = "html";
	public static final String TYPE_TRANSLATED_HTML = "translated_html";

	/**
	 * Numeric types; each numeric kind has a different type name and needs its own check.
	 */
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_CURRENCY = "currency";
	public static final String TYPE_DECIMAL = "decimal";
	public static final String TYPE_FLOAT = "float";
	public static final String TYPE_PERCENT = "percent_complete";
	public static final String TYPE_PRICE = "price";
	public static final String TYPE_BOOLEAN = "boolean";
	/**
	 * glide_date_time and glide_date are separate type names, so date handling has to check both.
	 */
	public static final String TYPE_DATE_TIME = "glide_date_time";
	public static final String TYPE_DATE = "glide_date";
	public static final String TYPE_DUE_DATE = "due_date";
	public static final String TYPE_CLOSE_DATE = "closed_at";
	public static final String TYPE_URL = "url";
	public static final String TYPE_WORKFLOW = "workflow";

	// tables with special logic around them
	public static final String TABLE_ATTACHMENT = "sys_attachment";
	/**
	 * The tables that have special logic, named by their ServiceNow table names.
	 */
	public static final String TABLE_CONFIGURATION_ITEM = "cmdb_ci";
	public static final String TABLE_USER_GROUP = "sys_user_group";
	public static final String TABLE_TASK = "task";
	public static final String TABLE_USER = "sys_user";
	public static final String TABLE_REQUESTED_ITEM = "sc_req_item";

}
