/*
 * Declares typed FieldPropertyKey constants, each bound to a fixed property name: two Boolean
 * keys, three String keys for map table and column names, and one Long key.
 */
package com.selvovo.connector.planview.crud.retrieve;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class PlanviewFieldPropertyKeys {
    public static final FieldPropertyKey<Boolean> DISPLAY_ONLY_AT_PLANNING_LEVEL = FieldPropertyKey
            .booleanProperty("ppl_only_ind");

    public static final FieldPropertyKey<String> MAP_TABLE = FieldPropertyKey.stringProperty("map_table");
    public static final FieldPropertyKey<String> MAP_COLUMN = FieldPropertyKey.stringProperty("map_column");
    public static final FieldPropertyKey<String> ALTERNATE_MAP_TABLE = FieldPropertyKey
            .stringProperty("alternate_map_table");

    public static final FieldPropertyKey<Long> VALUE_SUM = FieldPropertyKey.longProperty("value_sum");
    public static final FieldPropertyKey<Boolean> NO_CHANGE_DETECTION = FieldPropertyKey
            .booleanProperty("no_change_detection");
}
