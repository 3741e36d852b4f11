/*
 * Static readers that fetch the current repository state from a provider on each call and return
 * one typed value per key declared in the state keys class.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

public class PlanviewRepositoryStateProvider {
    public static int getPrimaryPlanningLevel(RepositoryStateProvider repositoryStateProvider) {
        // The level is stored as a Long and narrowed to int; for example, 3L becomes 3.
        return repositoryStateProvider.get().get(PlanviewRepositoryStateKeys.PRIMARY_PROJECT_LEVEL).intValue();
    }

    public static boolean isPayrollCodeRequired(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(PlanviewRepositoryStateKeys.USE_PAYROLL_CODE);
    }

    public static List<String> getAlternateMapTables(RepositoryStateProvider repositoryStateProvider) {
        return repositoryStateProvider.get().get(PlanviewRepositoryStateKeys.ALTERNATE_MAP_TABLES);
    }

    // non-instantiable
    private PlanviewRepositoryStateProvider() {
    }
}
