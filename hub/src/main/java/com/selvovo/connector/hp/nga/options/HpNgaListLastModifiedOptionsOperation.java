/*
 * Offers fixed last-modified choices whose values count days back, with "0" meaning no limit, kept
 * in the listed order rather than sorted.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaListLastModifiedOptionsOperation extends ListFieldOptionsOperation {

    /**
     * Values are day counts as strings matching their labels: "1" covers the last 24 hours.
     */
    private static final ValueWithLabel ANY_TIME = ValueWithLabel.create("0", "Any time");
    private static final ValueWithLabel LAST_24_HOURS = ValueWithLabel.create("1", "Last 24 hours");
    private static final ValueWithLabel LAST_3_DAYS = ValueWithLabel.create("3", "Last 3 days");
    private static final ValueWithLabel LAST_7_DAYS = ValueWithLabel.create("7", "Last 7 days");

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return ImmutableList.of(ANY_TIME, LAST_24_HOURS, LAST_3_DAYS, LAST_7_DAYS);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No reordering, so the options appear exactly as listOptions builds them, from the widest
        // window to the narrowest.
        return OptionsOrdering.none();
    }
}
