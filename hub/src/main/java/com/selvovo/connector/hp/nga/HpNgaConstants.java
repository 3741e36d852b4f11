package com.selvovo.connector.hp.nga;

import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

/**
 * Shared string constants: field type and reference type names as used in server metadata, plus
 * keys of stored properties.
 */
public class HpNgaConstants {

	public static final String FIELD_TYPE_INTEGER = "integer";
	public static final String FIELD_TYPE_LONG = "long";
	public static final String FIELD_TYPE_BOOLEAN = "boolean";
	public static final String FIELD_TYPE_DATETIME = "date_time";
	public static final String FIELD_TYPE_DATE = "date";
	public static final String FIELD_TYPE_STRING = "string";
	public static final String FIELD_TYPE_MEMO = "memo";
	public static final String FIELD_TYPE_REFERENCE = "reference";
	public static final String FIELD_TYPE_OBJECT = "object";
	
	public static final String REF_TYPE_ATTACHMENT = "attachment";
	public static final String REF_TYPE_COMMENT = "comment";
	public static final String REF_TYPE_LIST_NODE = "list_node";
	public static final String REF_TYPE_WORKSPACE_USER = "workspace_user";

	/** Entity type &rarr; root work item id map */
	public static final String PROP_WORK_ITEM_ROOT_ID = "prop.work-item-root-id";

	/** Entity type &rarr; root requirement id map */
	public static final String PROP_REQUIREMENT_ROOT_ID = "prop.requirement-root-id";

	/**
	 * Map of custom option id &rarr; HP NGA metadata entity type where options
	 * are loaded from
	 */
	public static final String PROP_OPTION_BASE_ENTITY = "prop.option.base-entity";

	/**
	 * Step delimiter (in Description fields of manual tests)
	 */
	public static final String TEST_STEP_DELIMITER = "\n- ";
	/**
	 * Starts like TEST_STEP_DELIMITER with an extra "?", so code checking for both must test for
	 * this longer one first.
	 */
	public static final String VALIDATION_STEP_DELIMITER = "\n- ?";
	
	/**
	 * Media type for HTML from the server, kept apart from plain text/html by its markup language
	 * label.
	 */
	public static final MediaType MEDIA_TYPE_NGA_HTML 
		= MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_HTML, "HPE ALM Octane HTML");
	
}
