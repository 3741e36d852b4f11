/*
 * Offers the chosen board's priorities as options.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.leankit.model.LeanKitBoard;

import java.util.Comparator;
import java.util.List;

public class LeanKitListPriorityOptions extends LeanKitListOptionsFromBoardOperation {

    @Override
    protected List<ValueWithLabel> listBoardOptions(LeanKitBoard board) {
        return ValueWithLabels.fromObjects(board.getPriorities());
    }

    /**
     * Ordering is turned off so priorities keep the order in which the board lists them, rather
     * than the alphabetical order the base class would apply.
     */
    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.none();
    }
}
