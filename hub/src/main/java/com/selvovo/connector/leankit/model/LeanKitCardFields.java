package com.selvovo.connector.leankit.model;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;
import com.selvovo.connector.leankit.schema.LeanKitFields;

/**
 * Maps connector fields to the names LeanKit's REST API expects when writing.
 */
public class LeanKitCardFields {

	public static final String PLANNING_INCREMENTS_API_NAME = "planningIncrementIds";

	/**
	 * The name of a the field in LeanKit's REST API. This is different from
	 * {@link Field#getIdentity()} for a couple of reasons:
	 * <ul>
	 * <li>Option fields are written by id, so "Id" is appended to the
	 * identity.</li>
	 * <li>{@link LeanKitFieldTemplates#CARD_TYPE} uses "typeId".</li>
	 * </ul>
	 */
	public static String getWritableApiName(Field<?> field) {
		// Card type is checked first, since it would otherwise match the option-field rule and
		// become its identity plus "Id".
		if (LeanKitFieldTemplates.CARD_TYPE.equals(field.getFieldTemplate())) {
			return "typeId";
		}

		// Priority and tags have options but are written by value, so they keep their plain
		// identity; e.g. an option field "lane" becomes "laneId".
		if (field.hasOptions() && !field.equals(LeanKitFields.PRIORITY) && !field.equals(LeanKitFields.TAGS)) {
			return field.getIdentity() + "Id";
		}

		// Assigned users are written under a fixed plural id name rather than their identity.
		if (field.equals(LeanKitFields.ASSIGNED_USERS)) {
			return "assignedUserIds";
		}

		return field.getIdentity();
	}

	private LeanKitCardFields() {
		// noop
	}
}
