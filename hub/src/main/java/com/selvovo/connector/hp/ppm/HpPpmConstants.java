/*
 * Collects the fixed values that the PPM connector shares: SOAP service names and XML namespaces,
 * task and project status ids with display labels, the two search types, custom field property
 * keys, search page sizes, request tokens, the request date pattern and two numeric reference
 * codes. The class only holds public static final values and cannot be instantiated.
 */
package com.selvovo.connector.hp.ppm;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.types.ValueWithLabel;

public class HpPpmConstants {

	/**
	 * PM, TM and RM each have a service namespace and a data namespace; the SOAP_*_SERVICE names
	 * sit beside them.
	 */
	public static final String NAMESPACE_PM_SERVICE = "http://mercury.com/ppm/pm/service/1.0";

	public static final String NAMESPACE_PM = "http://mercury.com/ppm/pm/1.0";

	public static final String SOAP_PROJECT_SERVICE = "ProjectService";

	public static final String SOAP_DEMAND_SERVICE = "DemandService";

	public static final String NAMESPACE_TM_SERVICE = "http://mercury.com/ppm/tm/service/1.0";

	public static final String NAMESPACE_TM = "http://mercury.com/ppm/tm/1.0";

	public static final String SOAP_TIME_SERVICE = "TimeService";

	public static final String NAMESPACE_TM_REST_SERVICE = "http://www.hp.com/ppm/tm/"; 

	public static final String SOAP_RESOURCE_SERVICE = "ResourceService";

	public static final String NAMESPACE_RM_SERVICE = "http://mercury.com/ppm/rm/service/1.0";

	public static final String NAMESPACE_RM = "http://mercury.com/ppm/rm/1.0";

	/**
	 * Status ids are the values wrapped in the STATUS_* ValueWithLabel constants below, and each
	 * is paired with a display label.
	 */
	public static final String STATUS_READY_ID = "ready";

	public static final String STATUS_IN_PROGRESS_ID = "in-progress";

	public static final String STATUS_COMPLETED_ID = "completed";

	public static final String STATUS_CANCELLED_ID = "cancelled";

	public static final String STATUS_ACTIVE_ID = "active";

	public static final String STATUS_IN_PLANNING_ID = "in-planning";

	public static final String STATUS_ON_HOLD_ID = "on-hold";

	public static final String STATUS_PENDING_PREDECESSOR_ID = "pending-predecessor";

	public static final String WORKLOG_ID_DELIMITER = "-";
	
	public static final ValueWithLabel STATUS_READY = ValueWithLabel.create(STATUS_READY_ID, "Ready");

	public static final ValueWithLabel STATUS_IN_PROGRESS = ValueWithLabel.create(STATUS_IN_PROGRESS_ID,
			"In Progress");

	/**
	 * The id is "completed" while the label is "Complete"; code matching on labels must use this
	 * exact text.
	 */
	public static final ValueWithLabel STATUS_COMPLETED = ValueWithLabel.create(STATUS_COMPLETED_ID,
			"Complete");

	public static final ValueWithLabel STATUS_CANCELLED = ValueWithLabel.create(STATUS_CANCELLED_ID,
			"Cancelled");

	public static final ValueWithLabel STATUS_ACTIVE = ValueWithLabel.create(STATUS_ACTIVE_ID,
			"Active");

	public static final ValueWithLabel STATUS_IN_PLANNING = ValueWithLabel.create(STATUS_IN_PLANNING_ID,
			"In Planning");

	public static final ValueWithLabel STATUS_ON_HOLD = ValueWithLabel.create(STATUS_ON_HOLD_ID, "On Hold");

	public static final ValueWithLabel STATUS_PENDING_PREDECESSOR = ValueWithLabel.create(
			STATUS_PENDING_PREDECESSOR_ID, "Pending Predecessor");

	/**
	 * Collection-style search restricted to one project; HpPpmConnector also keys legacy search
	 * definition migration on this type.
	 */
	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search",
			"Project-specific search", "Searches for artifacts of the specified type in a specific project.",
			StandardSearchType.COLLECTION);

	/**
	 * Finds a single artifact by its formatted id, mapped to the standard FORMATTED_ID search
	 * kind.
	 */
	public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formattedId", "Formatted ID",
			"Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);


	/**
	 * Property keys that attach extra metadata to schema fields: a string validationId and a
	 * boolean sqlBasedSingleSelect flag.
	 */
	public static final FieldPropertyKey<String> FIELD_PROPERTY_VALIDATION_ID = 
			FieldPropertyKey.stringProperty("validationId");

	public static final FieldPropertyKey<Boolean> FIELD_PROPERTY_IS_SQL_BASED_SINGLE_SELECT = 
			FieldPropertyKey.booleanProperty("sqlBasedSingleSelect");
	
	/**
	 * Page limits differ by kind: 1000 for tasks and 5000 for projects.
	 */
	public static final int MAX_TASKS_PER_SEARCH_PAGE = 1000;

	public static final int MAX_PROJECTS_PER_SEARCH_PAGE = 5000; 

	/**
	 * Request tokens share the REQ. prefix; REQUEST_ID drops the _TOKEN suffix but follows the
	 * same form.
	 */
	public static final String REQUEST_UPDATE_DATE_TOKEN = "REQ.LAST_UPDATE_DATE";

	public static final String REQUEST_DESCRIPTION_TOKEN = "REQ.DESCRIPTION";

	public static final String REQUEST_TYPE_TOKEN = "REQ.REQUEST_TYPE_NAME";

	public static final String REQUEST_ID = "REQ.REQUEST_ID";

	// ISO date with milliseconds and offset: YYYY-MM-DDThh:mm:ss.sss[+/-]hh:mm
	public static final String REQUEST_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	public static final int WEB_LINK_REFERENCE = 56;

	public static final int TASK_REFERENCE_CODE = 59;

	/**
	 * Private constructor keeps this a holder of constants only.
	 */
	private HpPpmConstants() {

	}

}
