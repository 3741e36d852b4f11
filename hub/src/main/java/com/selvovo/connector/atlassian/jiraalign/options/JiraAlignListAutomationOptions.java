/*
 * Supplies a fixed list of four automation choices, with ids "1" to "4" and their display labels,
 * and asks for no reordering of them.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListAutomationOptions extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The field argument is ignored, so every AUTOMATION field gets the same immutable list
        // that callers cannot modify.
        return ImmutableList.of(
                ValueWithLabel.create("1", "Not Reviewed"),
                ValueWithLabel.create("2", "Not Automated"),
                ValueWithLabel.create("3", "Partially Automated"),
                ValueWithLabel.create("4", "Fully Automated"));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // The process-step options use OptionsOrdering.byId(), but this list requests
        // OptionsOrdering.none().
        return OptionsOrdering.none();
    }
}
