/*
 * Gives three fixed state options with ids 1 to 3, Not Started, In Progress and Accepted, for
 * items meeting the epic or capability conditions. They are kept in the listed order.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsCapabilityType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsEpicType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperations({
        @ConditionalOperation(JiraAlignIsEpicType.class),
        @ConditionalOperation(JiraAlignIsCapabilityType.class)
})
public class JiraAlignListStateForEpicCapabilityOptions  extends ListFieldOptionsOperation {

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // Ids 1 to 3 follow the lifecycle, so the list reads from not started to accepted. The
        // list is immutable and the same on every call.
        return ImmutableList.of(
                ValueWithLabel.create("1","Not Started"),
                ValueWithLabel.create("2", "In Progress"),
                ValueWithLabel.create("3", "Accepted")
        );
    }

    // The listed order is kept, because sorting by label would put Accepted first.
    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) { return OptionsOrdering.none(); }

}
