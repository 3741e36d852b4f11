/*
 * Defines the settings a repository connection is configured with: an https location, required
 * credentials, comma-separated lists that widen reference-field and table support, an attachment
 * size limit, choices for the comment fields, and proxy and throttling settings. Other classes
 * read these values by field, such as ServiceDeskReferenceFieldSupport, which parses the two
 * reference lists on every check. Because the list fields forbid spaces, entries must be joined
 * with bare commas.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

public class ServiceDeskRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * The repository location accepts only https URLs.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()//
			.urlWithSchemes("https")
			.create();

	/**
	 * Both credentials are required and mapped to the standard RepositoryFields entries.
	 */
	public static final Field<String> USERNAME = Fields.newStringField()//
			.mapsTo(RepositoryFields.USERNAME)//
			.required()//
			.create();
	public static final Field<String> PASSWORD = Fields.newStringField()//
			.mapsTo(RepositoryFields.PASSWORD)//
			.required()//
			.create();

	/**
	 * ServiceDeskReferenceFieldSupport splits this value on commas and drops empty entries, and a
	 * name here also counts as lightweight when it appears in the full list. For example, a full
	 * list of "company,location" with a fast list of "company" leaves company lightweight and
	 * location full. Spaces are rejected, so "company, location" does not validate.
	 */
	public static final Field<String> LIGHTWEIGHT_SUPPORTED_REFERENCE_NAMES = Fields.newStringField()//
			.identity("reference_fields_fast")
			.label("Fast Reference Field Support")
			.description(
					"Most reference fields are not supported by default. To enable faster, limited support for one or more reference fields, add reference table column names (not labels) here, separated by commas. Using this configuration, values are not retrieved initially but on an as-needed basis and values will not be listed out for simple value mapping features. A value in this list overrides the same value in the Full Reference Field Support list.\nSample value: \"company,u_custom_reference\"")//
			.illegalCharacters(" ")
			.create();

	/**
	 * A reference field named here is reported as supported. A field that references cmdb_ci,
	 * sys_user, sc_cat_item or sys_user_group is treated as lightweight unless its name appears
	 * here and not in the fast list. For example, assigned_to on sys_user is lightweight until it
	 * is listed here.
	 */
	public static final Field<String> FULLY_SUPPORTED_REFERENCE_NAMES = Fields.newStringField()//
			.identity("reference_fields_to_support")
			.label("Full Reference Field Support")
			.description(
					"Most reference fields are not supported by default. To enable full support for one or more reference fields, add their table column names (not labels) here, separated by commas. Listing options for these fields can take a lot of time and memory depending on the number of values (records) in the reference table. This option is needed if you want to list field values or map them one by one. If only passing the value through is sufficient, use Fast Reference Field Support.\nSample value: \"company,u_custom_reference\"")//
			.illegalCharacters(" ")
			.create();

	/**
	 * Holds a comma-separated list of table names, and spaces are rejected as in the reference
	 * lists.
	 */
	public static final Field<String> ENABLED_NON_TASK_TABLES = Fields.newStringField()//
			.identity("enabled_non_task_tables")
			.label("Enabled Non-Task Extended Tables")
			.description(
					"Most tables that are not extended from the Task table are not supported by default. To enable full support for such tables, add their table names (not labels) here, separated by commas. A value in this list overrides the same value in the Fast Reference Field Support and Full Reference Field Support lists. Sample value: \"company,u_custom_reference_table\"")//
			.illegalCharacters(" ")
			.create();

	/**
	 * Stored as a string, not a number. Rejecting space, hyphen and period means entries such as
	 * "-5" or "2.5" do not validate.
	 */
	public static final Field<String> 	MAX_ATTACHMENT_SIZE = Fields.newStringField()//
			.identity("max_attachment_size")
			.label("Maximum Attachment Size (MB)")
			.description("The repository's maximum allowed file size for attachments in MB. The default is 25 MB.")
			.illegalCharacters(" -.")
			.create();

	/**
	 * A value-with-label field whose choices are not set here. It is not marked required.
	 */
	public static final Field<ValueWithLabel> ENABLE_COMMENTS_FIELD = Fields.newValueWithLabelField()//
			.label("Comment Enablement")//
			.identity("comment_enablement_field")//
			.description("Determines whether comments support is turned on or off, or whether comment support should be auto-detected based on the ACL permissions of each artifact type. " + "The auto-detect option may be useful when users have permissions to comments on some artifacts and not others, but it may come with a performance hit.")//
			.create();

	/**
	 * A free-text column name with no character limits, unlike the comma-separated lists above.
	 */
	public static final Field<String> COMMENT_FIELD = Fields.newStringField()
			.label("Comment Field (Outbound)")
			.identity("comment_field")
			.description("Determines which field is used when flowing comments out of SNOW based on the Column Name (defaults to comments_and_work_notes if comment, public comment (inbound), and private comment (inbound) fields left blank). "
					+ "This must be a journal list field with at least one dependency on a journal input field. "
					+ "Only one field at a time may be selected as the comment field. "
					+ "See Connector Docs for additional information.")
			.create();

	/**
	 * Optional, like the outbound comment field, and holds a single column name.
	 */
	public static final Field<String> PUBLIC_COMMENT_CREATION_FIELD = Fields.newStringField()
			.label("Public Comment Field (Inbound)")//
			.identity("public_comment_creation_field")
			.description("Determines which field is used when flowing public comments into SNOW based on the Column Name (defaults to comments if comment, public comment (inbound), and private comment (inbound) fields left blank). This must be a journal input field which is dependent on the comment field. Only one field at a time may be selected as the public comment (inbound) field. See Connector Docs for additional information.")//
			.create();

	/**
	 * Pairs with the public inbound field, giving a separate column for private comments.
	 */
	public static final Field<String> PRIVATE_COMMENT_CREATION_FIELD = Fields.newStringField()
			.label("Private Comment Field (Inbound)")//
			.identity("private_comment_creation_field")
			.description("Determines which field is used when flowing private comments into SNOW based on the Column Name (defaults to work_notes if comment, public comment (inbound), and private comment (inbound) fields left blank). This must be a journal input field which is dependent on the comment field. Only one field at a time may be selected as the private comment (inbound) field. See Connector Docs for additional information.")//
			.create();

	/**
	 * The proxy and throttling fields use the builders' settings unchanged.
	 */
	public static final	Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField()//
			.create();

	public static final	Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField()//
			.create();

}
