/*
 * Declares paged listing, counting and deletion of historical activities, each selected by an
 * ActivityFilter.
 */
package com.selvovo.services.activity;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.model.Page;

public interface HistoricalActivityService {
	Page<Activity> list(int page, int pageSize, ActivityFilter filter);

	long retrieveCount(ActivityFilter filter);
	
	void delete(ActivityFilter filter);
}
