/*
 * Offers the card types of the board chosen in the context as options, using the board fetch and
 * label ordering of its base class.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.leankit.model.LeanKitBoard;

import java.util.List;

public class LeanKitListCardTypeOptions extends LeanKitListOptionsFromBoardOperation {

    @Override
    protected List<ValueWithLabel> listBoardOptions(LeanKitBoard board) {
        return ValueWithLabels.fromObjects(board.getCardTypes());
    }
}
