/*
 * Offers three fixed look-back windows for the recently modified search. Each option's value is
 * the day count written in its label, and the order stays shortest to longest.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * FIXME i18n.
 */
public class PivotalListSearchSinceOptionsOperation extends ListFieldOptionsOperation {

    /**
     * The value "1" stands for one day, matching the other two values that count days.
     */
    private static final ValueWithLabel LAST_24_HOURS = ValueWithLabel.create("1", "Last 24 hours");

    private static final ValueWithLabel LAST_3_DAYS = ValueWithLabel.create("3", "Last 3 days");

    private static final ValueWithLabel LAST_7_DAYS = ValueWithLabel.create("7", "Last 7 days");

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // A new immutable list is built on each call. Its elements are the shared constants.
        return ImmutableList.of(LAST_24_HOURS, LAST_3_DAYS, LAST_7_DAYS);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No sorting keeps the 24 hours, 3 days, 7 days order. Sorting by label would reorder them
        // as text.
        return OptionsOrdering.none();
    }

}
