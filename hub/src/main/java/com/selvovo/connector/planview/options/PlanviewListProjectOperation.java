/*
 * Lists project options by passing the primary planning level itself to the inherited
 * createQuery(int), one more than the PPL parent listing uses.
 */
package com.selvovo.connector.planview.options;

import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;

public class PlanviewListProjectOperation extends PlanviewAbstractListParentOptionsOperation {

	@Override
	protected PlanviewSqlQueryBuilder createQuery() {
		return createQuery(PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider));
	}

}
