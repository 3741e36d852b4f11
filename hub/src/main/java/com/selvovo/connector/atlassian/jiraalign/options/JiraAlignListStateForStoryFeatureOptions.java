/*
 * Gives six fixed state options for stories and features, ids 0 to 5 from Pending Approval to
 * Accepted, kept in the listed order.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsFeatureType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsStoryType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperations({
        @ConditionalOperation(JiraAlignIsStoryType.class),
        @ConditionalOperation(JiraAlignIsFeatureType.class)
})
public class JiraAlignListStateForStoryFeatureOptions extends ListFieldOptionsOperation {

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // This list starts at id 0, unlike the other state lists, which start at 1. Each id is a
        // string paired with its label.
        return ImmutableList.of(
                ValueWithLabel.create("0", "Pending Approval"),
                ValueWithLabel.create("1","Ready To Start"),
                ValueWithLabel.create("2", "In Progress"),
                ValueWithLabel.create("3", "Dev Complete"),
                ValueWithLabel.create("4", "Test Complete"),
                ValueWithLabel.create("5", "Accepted")
        );
    }

    // No sorting. Label order would put Accepted first and place Pending Approval between In
    // Progress and Ready To Start.
    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) { return OptionsOrdering.none(); }

}
