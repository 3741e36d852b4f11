/*
 * Base for options that come from a single board. It reads the board id from the context and
 * fetches that board's full record once per listOptions call. It then hands the record to the
 * subclass hook, so subclasses only map board content to options. Options are sorted by label
 * unless a subclass overrides the ordering.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.model.LeanKitBoard;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

abstract class LeanKitListOptionsFromBoardOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

        String boardId = getContext().getAttributeChecked(LeanKitFieldTemplates.BOARD).getId();
        LeanKitBoard board = client.doGet("/board/" + boardId, LeanKitBoard.class);
        return listBoardOptions(board);
    }

    /**
     * Hook called with the fetched board; whatever it returns is what listOptions returns to the
     * framework.
     */
    protected abstract List<ValueWithLabel> listBoardOptions(LeanKitBoard board);

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
