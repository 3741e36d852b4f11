/*
 * Paged card search result in which each card is an untyped map; a missing cards list reads as
 * empty, never null.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitSearchResults extends LeanKitPagedResult {
    
    @Nullable
    private List<Map<?,?>> cards;
    
    public List<Map<?,?>> getCards() {
        return MoreObjects.firstNonNull(cards, ImmutableList.of());
    }

}
