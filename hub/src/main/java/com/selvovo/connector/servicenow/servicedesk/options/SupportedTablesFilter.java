/*
 * Decides which tables are supported by checking id prefixes. A table is rejected when its own id,
 * or any of its ancestor ids, starts with a listed prefix. The one exception is when its exact id
 * is on the short allow-list.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class SupportedTablesFilter implements Predicate<ValueWithLabel> {
    /**
     * Matched with startsWith, so "sys_" covers every table whose id begins with it.
     */
    private final List<String> unsupportedTablePrefixes = ImmutableList.of(
            "sysevent",
            "syslog",
            "cmdb_metric",
            "pa_job_log",
            "sys_",
            "v_",
            "pa_",
            "ts_",
            "global",
            "sn_appcreator_app_template",
            "gsw_task",
            "statemgmt_renew_lease_task",
            "ecc_agent",
            "ecc_queue",
            "ecc_event"
    );

    /**
     * Exact ids kept even though they match the "sys_" prefix.
     */
    private final List<String> supportedTableNames = ImmutableList.of(
            "sys_user",
            "sys_user_group",
            "sys_audit",
            "sys_user_grmember"
    );

    @Override
    public boolean apply(@Nullable ValueWithLabel table) {
        return table != null && isSupportedTable(table);
    }

    private boolean isSupportedTable(ValueWithLabel table) {
        String tableId = table.getId();
        List<String> ancestorTables = ServiceDeskTypeProcessor.getAncestorTables(table);

        for(String unsupportedPrefix : unsupportedTablePrefixes) {
            if(tableId.startsWith(unsupportedPrefix) || anyOfStartsWith(ancestorTables, unsupportedPrefix)) {
                // The first matching prefix decides the result: "sys_user" is kept,
                // "sys_audit_delete" is dropped, and a table whose ancestor is "syslog" is
                // dropped.
                return supportedTableNames.contains(tableId);
            }
        }

        // Reached only when neither the id nor any ancestor matches a prefix.
        return true;
    }

    private boolean anyOfStartsWith(List<String> tables, String prefix) {
        for(String table : tables) {
            if(table.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }
}
