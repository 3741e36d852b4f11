/*
 * Holds the value list of a collection response, and both readers treat a missing list as empty.
 * The first item is null for a missing or empty list, and the full list falls back to an immutable
 * empty list.
 */
package com.selvovo.connector.aras.innovator.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorResponse {

    @Nullable
    private List<InnovatorItem> value;

    @Nullable
    public InnovatorItem getFirstValue() {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return checkNotNull(value).get(0);
    }

    public List<InnovatorItem> getValues() {
        return value != null ? value : ImmutableList.<InnovatorItem> of();
    }

}
