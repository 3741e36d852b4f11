/*
 * Declares the typed keys under which repository state holds the primary planning level, whether
 * payroll codes are used, and a list of alternate map table names.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.spi.repository.RepositoryStateKey;

import java.util.List;

public class PlanviewRepositoryStateKeys {

    public static final RepositoryStateKey<Long> PRIMARY_PROJECT_LEVEL = RepositoryStateKey.createLongKey("PPL");
    public static final RepositoryStateKey<Boolean> USE_PAYROLL_CODE = RepositoryStateKey
            .createBooleanKey("use_payroll_code");
    public static final RepositoryStateKey<List<String>> ALTERNATE_MAP_TABLES = RepositoryStateKey.createListKey(
            "alternate_map_tables", String.class);

    // non-instantiable
    private PlanviewRepositoryStateKeys() {
    }
}
