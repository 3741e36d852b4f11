/*
 * Declares the operations on activity error filters: filtering one activity's error by id,
 * filtering errors for matching activities, listing and paging the filters, bulk actions on
 * filtered activities, and deletion by id or filter.
 */
package com.selvovo.services.activity;

import com.selvovo.hub.activity.ActivityErrorFilter;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.model.Page;

import java.util.List;
import java.util.concurrent.Future;

public interface ActivityErrorFilterService {

	void filterErrorOnActivity(String activityErrorId);

	/**
	 * The returned Future lets callers wait on or cancel the bulk filtering.
	 */
	Future<?> filterErrorsOnActivities(ActivityFilter activityFilter);

	/**
	 * Return all activity error filters.
	 * 
	 * @return all filters
	 */
	List<ActivityErrorFilter> getActivityErrorFilters();

	Page<ActivityErrorFilter> getActivityErrorFilterPage(int page, int pageSize, ActivityFilter activityFilter);

	void rescheduleFilteredActivities();

	void stopFilteredActivities();

	void delete(String activityErrorFilterId);

	void delete(ActivityFilter activityFilter);
}
