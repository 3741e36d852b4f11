/*
 * Gathers the fixed values the connector shares: HTML media types for Blueprint rich text, field
 * property keys, trace types and directions, base artifact type names, field names, date patterns
 * and limits, and the three search types. Every field is static and final, and the private
 * constructor stops the class from being instantiated.
 */
package com.selvovo.connector.blueprint;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

/**
 * Constants for the Blueprint connector
 */
public class BlueprintConstants {

	/**
	 * Markup language names for the Blueprint rich text types, used to build the HTML media types below
	 */
	public static final String BLUEPRINT_MULTI_LINE_HTML = "Blueprint Multi Line HTML";
	/**
	 * The two names above are the markup language names for the two media types that follow.
	 */
	public static final String BLUEPRINT_SINGLE_HTML = "Blueprint Single Line HTML";
	/**
	 * Each media type is text/html tagged with its own markup language name, so single-line and
	 * multi-line rich text stay distinct types with the same HTML base.
	 */
	public static final MediaType MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML = MediaTypes.mediaTypeForMarkupLanguage(
			MediaType.TEXT_HTML, BLUEPRINT_MULTI_LINE_HTML);
	public static final MediaType MEDIA_TYPE_BLUEPRINT_SINGLE_LINE_HTML = MediaTypes.mediaTypeForMarkupLanguage(
			MediaType.TEXT_HTML, BLUEPRINT_SINGLE_HTML);

	/**
	 * Property name for the base type of an artifact
	 */
	public static final String PROPERTY_BASE_ARTIFACT_TYPE = "base-artifact-type";

	/**
	 * Whether this field is a standard Blueprint field
	 */
	public static final FieldPropertyKey<Boolean> PROPERTY_IS_STANDARD_FIELD = FieldPropertyKey
			.booleanProperty("is-standard-field");

	/**
	 * The direction for trace fields
	 */
	public static final FieldPropertyKey<String> PROPERTY_TRACE_DIRECTION = FieldPropertyKey
			.stringProperty("trace-direction");

	/**
	 * Values for trace types
	 */
	public static final String TRACE_TYPE_CHILD = "Child";
	/**
	 * Plain string values for the kinds of trace between artifacts.
	 */
	public static final String TRACE_TYPE_MANUAL = "Manual";
	public static final String TRACE_TYPE_PARENT = "Parent";
	public static final String TRACE_TYPE_REUSE = "Reuse";
	public static final String TRACE_TYPE_OTHER = "Other";

	public static final String TRACE_DIRECTION_FROM = "From"; // implies incoming
	public static final String TRACE_DIRECTION_TO = "To"; // implies outgoing
	public static final String TRACE_DIRECTION_TWO_WAY = "TwoWay"; // implies bi-directional

	/**
	 * Header name for the HTTP method override convention, which carries the intended method in a
	 * header rather than in the request line.
	 */
	public static final String HTTP_OVERRIDE_HEADER = "X-HTTP-Method-Override";

	/**
	 * Names of the Blueprint base artifact types, kept as plain strings.
	 */
	public static final String BASE_TYPE_BUSINESS_PROCESS = "BusinessProcess";
	public static final String BASE_TYPE_PROCESS = "Process";
	public static final String BASE_TYPE_DOMAIN_DIAGRAM = "DomainDiagram";
	public static final String BASE_TYPE_GENERIC_DIAGRAM = "GenericDiagram";
	public static final String BASE_TYPE_MODEL = "Model";
	public static final String BASE_TYPE_STORYBOARD = "Storyboard";
	public static final String BASE_TYPE_UI_MOCKUP = "UIMockup";
	public static final String BASE_TYPE_USE_CASE = "UseCase";
	public static final String BASE_TYPE_USE_CASE_DIAGRAM = "UseCaseDiagram";

	public static final String ARTIFACT_IMAGE_ATTACHMENT_ID = "artifact-image-attachment";

	/**
	 * Field names for the creation and last-edit timestamps.
	 */
	public static final String FIELD_CREATED_ON = "Created On";
	public static final String FIELD_LAST_EDITED_ON = "Last Edited On";

	public static final String DATE_PROPERTY_TYPE = "Date";

	/**
	 * In this date pattern the quoted T and Z are literal characters, SSS is milliseconds and the
	 * unquoted Z is a numeric zone offset, so the offset comes right before a literal Z.
	 */
	public static final String BLUEPRINT_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ'Z'";
	/**
	 * Date-only pattern with no time part.
	 */
	public static final String BLUEPRINT_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * SearchType for all artifacts in a project
	 */
	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search",
			"Project-specific search", "Searches for artifacts in a project", StandardSearchType.COLLECTION);

	/**
	 * Linked to the standard formatted-ID search type, as the project search above is linked to
	 * the standard collection type.
	 */
	public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID",
			"Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

	/**
	 * Unlike the two searches above, the recent search has no standard search type.
	 */
	public static final SearchType SEARCH_TYPE_RECENTLY_MODIFIED = SearchType.create("recent", "Recently modified",
			"Searches for artifacts that have been modified within a specified time span");

	/**
	 * Dec 31 9999 - maximum date, in milliseconds
	 */
	public static final long MAX_DATE_IN_MILLISECONDS = 253402214400000L;

	/**
	 * Jan 1 1900 - minimum date, in milliseconds
	 */
	public static final long MIN_DATE_IN_MILLISECONDS = -2208988800000L;

	private BlueprintConstants() {
		// Constant class
	}
}
