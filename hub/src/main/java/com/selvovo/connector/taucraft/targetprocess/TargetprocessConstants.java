/*
 * Holds constants shared across the connector: the three search types, property keys stored on
 * fields and options, and entity attribute and collection names. The private constructor prevents
 * instantiation.
 */
package com.selvovo.connector.taucraft.targetprocess;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.schema.FieldPropertyKey;

/**
 * Various constants used by this connector.
 * 
 */
public class TargetprocessConstants {
	/**
	 * Project search is tagged with the standard COLLECTION search type and id search with
	 * FORMATTED_ID; team search has no standard type.
	 */
	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project", "Query by project",
			"Return all artifacts within a project.", StandardSearchType.COLLECTION);
	public static final SearchType SEARCH_TYPE_TEAM = SearchType.create("team", "Query by team",
			"Return all artifacts assigned to a team.");
	public static final SearchType SEARCH_FORMATTED_ID = SearchType.create("id", "Query by specific id.",
			"Return artifact with a specific id.", StandardSearchType.FORMATTED_ID);

	/**
	 * The property key that TargetprocessUtils.getOrCreateTypeValueByLabel matches against a
	 * lower-cased type label.
	 */
	public static final String LOWER_CASE_TYPE = "LOWER_CASE_TYPE";

	/**
	 * The property key on the TYPE attribute whose value TargetprocessUtils.toArtifactPath returns
	 * as the artifact path.
	 */
	public static final String TYPE_PATH = "TYPE_PATH";

	public static final String CUSTOM_FIELD_VALUE = "Value";
	/**
	 * A boolean field property; TargetprocessUtils.customField selects the fields where it is
	 * TRUE.
	 */
	public static final FieldPropertyKey<Boolean> CUSTOM_FIELD = FieldPropertyKey.booleanProperty("CustomField");
	public static final String CUSTOM_FIELDS = "CustomFields";

	public static final String ENTITY_ID_TYPE_SEPARATOR = " ";
	public static final String ENTITY_TYPE_ID = "ENTITY_TYPE_ID";

	public static final FieldPropertyKey<String> RELATION_TYPE_ID = FieldPropertyKey.stringProperty("RelationTypeId");
	/**
	 * Holds the name of a TargetprocessRelationDirection constant;
	 * TargetprocessUtils.relationsField matches Inbound or Outbound.
	 */
	public static final FieldPropertyKey<String> RELATION_DIRECTION = FieldPropertyKey.stringProperty("RelationDirection");
	public static final FieldPropertyKey<String> NESTED_ATTRIBUTE = FieldPropertyKey.stringProperty("nestedTargetAttribute");

	public static final String LEGACY_PROCESS_ID = "ProcessId";

	public static final String ITERATIONS = "Iterations";
	public static final String PROJECTS = "Projects";
	public static final String RELEASES = "Releases";
	public static final String TEAMS = "Teams";
	public static final String TEAM_ITERATIONS = "TeamIterations";

	public static final String LINKED_GENERAL = "LinkedGeneral";

	private TargetprocessConstants() {
		// Not meant to be instantiated.
	}
}
