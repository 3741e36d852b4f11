/*
 * Supplies the fixed set of story states as options, in the order they are listed, with no call to
 * the server. The accepted state is public so other code can compare against the same instance.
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

public class PivotalListStateOptionsOperation extends ListFieldOptionsOperation {

    /**
     * Public so callers can test a state value against the accepted option without repeating its
     * value and label.
     */
    public static final ValueWithLabel ACCEPTED_STATE = ValueWithLabel.create("accepted", "Accepted");

    /**
     * Built once and shared. ImmutableList prevents callers from changing the shared options.
     */
    private static final List<ValueWithLabel> STATE_OPTIONS = ImmutableList.of(ACCEPTED_STATE,
                ValueWithLabel.create("delivered", "Delivered"),
                ValueWithLabel.create("finished", "Finished"),
                ValueWithLabel.create("started", "Started"),
                ValueWithLabel.create("rejected", "Rejected"),
                ValueWithLabel.create("planned", "Planned"),
                ValueWithLabel.create("unstarted", "Unstarted"),
                ValueWithLabel.create("unscheduled", "Unscheduled")
    );

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        return STATE_OPTIONS;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No sorting keeps the list's order, which starts with accepted, instead of an
        // alphabetical order by label.
        return OptionsOrdering.none();
    }
}
