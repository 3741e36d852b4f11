package com.selvovo.connector.gitlab.issues.crud.epics;

import java.util.Map;

// Moves a set due_date to due_date_fixed and marks the due date as fixed.
public class GitLabEpicDueDatePayloadUpdater {

	/**
	 * Changes the given map in place and returns that same map; a map without "due_date" comes
	 * back unchanged. A null due date is moved as well.
	 */
	public static Map<String, Object> setFixedDueDate(Map<String, Object> payload) {
		if (payload.containsKey("due_date")) {
			Object date = payload.get("due_date");

			payload.remove("due_date");
			payload.put("due_date_fixed", date);
			payload.put("due_date_is_fixed", "true");
		}

		return payload;
	}
}
