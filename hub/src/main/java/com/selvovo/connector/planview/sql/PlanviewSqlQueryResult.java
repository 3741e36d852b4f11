/*
 * Pairs the raw rows returned by a query processor with their column names and turns each row into
 * a name-to-value map. Mapping is positional: the i-th name takes the i-th value.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanviewSqlQueryResult {

    private final List<String> columnNames;
    private final List<List<Object>> rows;

    public PlanviewSqlQueryResult(List<String> columnNames, List<List<Object>> rows) {
        checkNotNull(columnNames, "column names must not be null");
        checkNotNull(rows, "rows must not be null");
        this.columnNames = columnNames;
        this.rows = rows;
    }

    /**
     * Builds fresh maps on each call; they are HashMaps, so entry order does not follow the column
     * order.
     */
    public List<Map<String, Object>> getRows() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (List<Object> row : rows) {
            result.add(createValueMap(row));
        }
        return result;
    }

    private Map<String, Object> createValueMap(List<Object> row) {
        Map<String, Object> valueMap = new HashMap<>();
        for (int i = 0; i < columnNames.size(); i++) {
            // A row shorter than the name list fails with IllegalStateException naming the first
            // missing column; extra trailing values are ignored.
            checkState(row.size() > i, "Can not map row to columns. "
                    + "Row does not have enough columns to map field \"" + columnNames.get(i) + "\"");
            valueMap.put(columnNames.get(i), row.get(i));
        }
        return valueMap;
    }
}
