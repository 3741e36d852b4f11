/*
 * Lists parent options by passing the primary planning level minus one to the inherited
 * createQuery(int), so a primary level of 3 queries level 2.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;

public class PlanviewListPplParentOperation extends PlanviewAbstractListParentOptionsOperation {

	@Override
	protected PlanviewSqlQueryBuilder createQuery() {
		return createQuery(PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider) - 1);
	}
}
