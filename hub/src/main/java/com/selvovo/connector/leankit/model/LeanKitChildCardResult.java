/*
 * Paged list of child card ids; getIds returns an empty immutable list when the ids are absent,
 * never null.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitChildCardResult extends LeanKitPagedResult {
    
    @Nullable
    private List<String> ids;
    
    public List<String> getIds() {
        return MoreObjects.firstNonNull(ids, ImmutableList.of());
    }

}
