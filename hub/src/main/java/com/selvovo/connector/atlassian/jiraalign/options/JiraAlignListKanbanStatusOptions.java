/*
 * Supplies the six fixed Kanban status choices for defects, with ids "1" to "6" and their labels,
 * and asks for no reordering.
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

public class JiraAlignListKanbanStatusOptions extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The field argument is ignored. The immutable list pairs each numeric string id with its
        // status label, from "Grooming" through to "Accept".
        return ImmutableList.of(
                ValueWithLabel.create("1", "Grooming"),
                ValueWithLabel.create("2", "Ready"),
                ValueWithLabel.create("3", "Coding"),
                ValueWithLabel.create("4", "Ready for Test"),
                ValueWithLabel.create("5", "Testing"),
                ValueWithLabel.create("6", "Accept"));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // OptionsOrdering.none() is requested here, not byId.
        return OptionsOrdering.none();
    }
}
