/*
 * Holds one deserialized page of items together with its paging data, and hands callers an empty
 * list or the no-more-pages marker in place of a missing field.
 */
package com.selvovo.connector.clarizen.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.clarizen.model.query.ClarizenPaging;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenCollection {

    @Nullable
    private List<ClarizenItem> entities;

    @Nullable
    private ClarizenPaging paging;

    public List<ClarizenItem> getEntities() {
        return entities != null ? entities : ImmutableList.<ClarizenItem> of();
    }

    public ClarizenPaging getPaging() {
        // A response without paging data is read as the last page, so a loop over pages stops
        // here.
        if (paging == null) {
            return ClarizenPaging.NO_MORE_PAGES;
        }
        return paging;
    }

}
