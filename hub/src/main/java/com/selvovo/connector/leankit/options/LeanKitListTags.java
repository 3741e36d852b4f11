/*
 * Offers the chosen board's tags as options; the tags arrive as plain strings, so they go through
 * the string conversion and are sorted by label.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.leankit.model.LeanKitBoard;

import java.util.List;

public class LeanKitListTags extends LeanKitListOptionsFromBoardOperation {

    @Override
    protected List<ValueWithLabel> listBoardOptions(LeanKitBoard board) {
        return ValueWithLabels.fromStrings(board.getTags());
    }
}
