package com.selvovo.services.activity;

import com.selvovo.hub.activity.Activity;

import java.util.Optional;

/**
 * Brings stored activity records up to the latest format before use.
 */
public interface ActivityMigrationService {

	/**
	 * Transform an existing, stored activity record into the latest format version, if so required.
	 * 
	 * @param activity
	 *            an activity record
	 * @return the activity record, transformed to the latest version (<code>activity</code> if already in the latest
	 *         version), or <code>Optional.empty()</code> if it can't be migrated (and probably should seen as an error)
	 */
	Optional<Activity> migrate(Activity activity);
}
