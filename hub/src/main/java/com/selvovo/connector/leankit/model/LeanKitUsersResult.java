/*
 * Paged user search result with each user as an untyped map; a missing users list reads as an
 * empty immutable list.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitUsersResult extends LeanKitPagedResult {
    
    @Nullable
    private List<Map<?,?>> users;
    
    public List<Map<?,?>> getUsers() {
        return MoreObjects.firstNonNull(users, ImmutableList.of());
    }

}
