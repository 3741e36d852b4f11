/*
 * Gives nine fixed state options for a defect, with ids 1 to 9, tied to the defect-type condition.
 * They are kept in the listed order rather than sorted.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsDefectType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(JiraAlignIsDefectType.class)
public class JiraAlignListStateForDefectOptions  extends ListFieldOptionsOperation {

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // The order here is the order shown, since the ordering below is none. It runs from Active
        // through the work and test stages to the closing states.
        return ImmutableList.of(
                ValueWithLabel.create("1","Active"),
                ValueWithLabel.create("2", "In-Work"),
                ValueWithLabel.create("3", "Pending Test"),
                ValueWithLabel.create("4", "Verifying"),
                ValueWithLabel.create("5", "Fixed"),
                ValueWithLabel.create("6", "Not a Bug"),
                ValueWithLabel.create("7", "CNR By Design"),
                ValueWithLabel.create("8", "Postponed"),
                ValueWithLabel.create("9", "Duplicate")
        );
    }

    /**
     * No sorting. By label, Active would be followed by CNR By Design and Duplicate, mixing open
     * and closed states.
     */
    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) { return OptionsOrdering.none(); }

}
