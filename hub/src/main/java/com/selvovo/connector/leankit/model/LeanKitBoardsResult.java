/*
 * Paged boards result; getBoards swaps a missing boards list for an empty immutable list, and
 * LeanKitPagedResult supplies the paging data.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitBoardsResult extends LeanKitPagedResult {

    @Nullable
    private List<LeanKitBoard> boards;

    public List<LeanKitBoard> getBoards() {
        return MoreObjects.firstNonNull(boards, ImmutableList.of());
    }
}
