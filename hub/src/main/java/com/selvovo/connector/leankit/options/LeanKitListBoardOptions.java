/*
 * Lists every board reachable through the REST client as selectable options. It fetches "/board"
 * page by page, merges the boards from each page into one list and drops duplicates. The framework
 * then sorts the result by label through the ordering hook.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.leankit.LeanKitPaginationStrategy;
import com.selvovo.connector.leankit.model.LeanKitBoardsResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitListBoardOptions extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        List<ValueWithLabel> options = new ArrayList<ValueWithLabel>();

        LeanKitPaginationStrategy<LeanKitBoardsResult> paginationStrategy = new LeanKitPaginationStrategy<LeanKitBoardsResult>(
                "/board");
        // The pagination strategy is built with the same path as the request, so both must change
        // together; the result holds one entry per fetched page.
        List<LeanKitBoardsResult> boards = client.doGetPaged("/board", LeanKitBoardsResult.class, paginationStrategy);

        for (LeanKitBoardsResult leanKitBoards : boards) {
            options.addAll(ValueWithLabels.fromObjects(leanKitBoards.getBoards()));
        }
        // distinct() uses ValueWithLabel equality and keeps the first occurrence when a board
        // appears on more than one page.
        return options.stream().distinct().collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
