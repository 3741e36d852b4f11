/*
 * Loads connector settings from Planview into repository state: two global options and a list of
 * alternate map tables. retrieveRepositoryState fetches the option rows and stores a key for each
 * recognised option id, then queries field_info and stores the table names. Both queries use a
 * processor built from the SOAP client wrapped with a request processor that takes the
 * authentication state provider.
 */
package com.selvovo.connector.planview;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.soap.PlanviewSoapRequestProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PlanviewRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

    private static final String MAP_TABLE = "map_table";
    @Inject
    private SoapClient client;

    @Inject
    private AuthenticationStateProvider authenticationStateProvider;

    /**
     * Option ids in global_options: the one stored as the primary project level and the flag for
     * whether a payroll code is used.
     */
    private static final int PPL_OPTION_ID = 1;
    private static final int USE_PAYROLL_CODE_OPTION_ID = 1912;
    private static final String OPTION_ID = "option_id";
    private static final String OPTION_VALUE = "option_value";

    @Override
    protected void retrieveRepositoryState() {
        List<Map<String, Object>> globalOptions = retrieveGlobalOptions();
        // Keys are written per returned row, so an option whose row is absent stores no key.
        globalOptions.forEach(option -> storeRepositoryKeysForGlobalOptions(option));
        storeValue(PlanviewRepositoryStateKeys.ALTERNATE_MAP_TABLES, getAlternateMapTables());
    }

    private List<Map<String, Object>> retrieveGlobalOptions() {
        // The OR filter limits the rows to these two ids, each row carrying both its value and its
        // id.
        PlanviewSqlQueryResult queryResult = PlanviewSqlQueries.select(OPTION_VALUE, OPTION_ID)
                .from(PlanviewSqlQueries.table("global_options")).where(
                        PlanviewSqlQueries.or(PlanviewSqlQueries.eq(OPTION_ID, PlanviewSqlQueryFunctions.number(PPL_OPTION_ID)),
                                PlanviewSqlQueries.eq(OPTION_ID, PlanviewSqlQueryFunctions.number(USE_PAYROLL_CODE_OPTION_ID))))
                .process(createQueryProcessor());
        return queryResult.getRows();
    }

    private PlanviewSqlQueryProcessor createQueryProcessor() {
        return new PlanviewSoapQueryProcessor(client.with(new PlanviewSoapRequestProcessor(authenticationStateProvider)));
    }

    private void storeRepositoryKeysForGlobalOptions(Map<String, Object> option) {
        // Both sides go through String.valueOf, so the id matches whatever numeric type the row
        // holds; e.g. a row id of 1 gives "1", which equals the constant's "1". The level value
        // must parse as a long, or Long.valueOf throws NumberFormatException.
        if (String.valueOf(PPL_OPTION_ID).equals(String.valueOf(option.get("option_id")))) {
            this.storeValue(PlanviewRepositoryStateKeys.PRIMARY_PROJECT_LEVEL,
                    Long.valueOf(PlanviewQueries.toString(option.get(OPTION_VALUE))));
        } else if (String.valueOf(USE_PAYROLL_CODE_OPTION_ID).equals(String.valueOf(option.get(OPTION_ID)))) {
            this.storeValue(PlanviewRepositoryStateKeys.USE_PAYROLL_CODE, isPayrollCodeRequired(option));
        }
    }

    private boolean isPayrollCodeRequired(Map<String, Object> option) {
        // Case-insensitive: "Y" and "y" give true, and any other value gives false.
        return "Y".equalsIgnoreCase(PlanviewQueries.toString(option.get(OPTION_VALUE)));
    }

    private List<String> getAlternateMapTables() {
        // Distinct map tables of enabled $Plan fields keyed on planning_code, excluding PVCALC
        // usage and the custom_data and planning_entity tables.
        PlanviewSqlQueryResult queryResult = PlanviewSqlQueries.select(MAP_TABLE).distinct()
                .from(PlanviewSqlQueries.table("field_info")).where(PlanviewSqlQueries.eq("enabled", PlanviewSqlQueryFunctions.string("Y")))
                .where(PlanviewSqlQueries.notEq("usage_type", PlanviewSqlQueryFunctions.string("PVCALC")))
                .where(PlanviewSqlQueries.eq("prim_structure", PlanviewSqlQueryFunctions.string("$Plan")))
                .where(PlanviewSqlQueries.eq("map_key", PlanviewSqlQueryFunctions.string("planning_code")))
                .where(PlanviewSqlQueries.notEq(MAP_TABLE, PlanviewSqlQueryFunctions.string("custom_data")))
                .where(PlanviewSqlQueries.notEq(MAP_TABLE, PlanviewSqlQueryFunctions.string("planning_entity")))
                .process(createQueryProcessor());

        // Each row holds only the map_table column, so flattening all values gives one name per
        // row, converted with String.valueOf into an immutable list.
        return (List<String>) queryResult.getRows().stream().flatMap(x -> x.values().stream())
                .map(x -> String.valueOf(x)).collect(ImmutableList.toImmutableList());
    }

}
