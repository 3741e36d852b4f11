/*
 * Supplies a fixed list of seven release status options with no server call. Each constant holds
 * the value stored and the label shown. listOptions returns them in one set order, and
 * getOptionsOrdering turns off sorting so that order reaches the user unchanged.
 */
package com.selvovo.connector.xebialabs.xlrelease.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List operation for status options.
 */
public class XlReleaseListStatusOptionOperation extends ListFieldOptionsOperation {

    /**
     * Value of option PLANNED
     */
    public static final ValueWithLabel PLANNED = ValueWithLabel.create("PLANNED", "Planned");

    /**
     * Value of option IN_PROGRESS
     */
    public static final ValueWithLabel IN_PROGRESS = ValueWithLabel.create("IN_PROGRESS", "In-progress");

    /**
     * value of option PAUSED
     */
    public static final ValueWithLabel PAUSED = ValueWithLabel.create("PAUSED", "Paused");

    /**
     * Value of option FAILING
     */
    public static final ValueWithLabel FAILING = ValueWithLabel.create("FAILING", "Failing");

    /**
     * Value of option FAILED
     */
    public static final ValueWithLabel FAILED = ValueWithLabel.create("FAILED", "Failed");

    /**
     * Value of option ABORTED
     */
    public static final ValueWithLabel ABORTED = ValueWithLabel.create("ABORTED", "Aborted");

    /**
     * Value of option COMPLETED
     */
    public static final ValueWithLabel COMPLETED = ValueWithLabel.create("COMPLETED", "Completed");

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // Builds a new mutable list on each call, so a caller that changes it does not affect
        // later calls; the order here is the display order.
        return Lists.newArrayList(PLANNED, IN_PROGRESS, PAUSED, FAILING, FAILED, ABORTED, COMPLETED);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No reordering; a label sort would put Aborted first and Planned last instead of Planned
        // first.
        return OptionsOrdering.none();
    }

}
