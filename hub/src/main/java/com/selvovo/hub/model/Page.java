/*
 * Holds one slice of a larger list, along with the size of the full list and the index where the
 * slice starts, for paged results. from cuts the slice out of a full list, while create wraps a
 * slice that is already cut. Both go through the constructor, which rejects a negative total or
 * offset and copies the items into an immutable list. An offset at or past the end gives an empty
 * page whose total still counts every item.
 */
package com.selvovo.hub.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class Page<T> {

    public static <T> Page<T> create(int total, int offset, List<T> items) {
        return new Page<T>(total, offset, items);
    }

    public static <T> Page<T> from(List<T> items, int offset, int maxSize) {
        Preconditions.checkNotNull(items, "Must provide items");
        checkOffset(offset);
        Preconditions.checkArgument(maxSize > 0, "maxSize must be > 0");

        // With 5 items and offset 5, this gives total 5 and no items. Without this check, subList
        // would throw for an offset past the size.
        if (items.size() <= offset) {
            return create(items.size(), offset, ImmutableList.of());
        }

        // computed as long so that large maxSize values do not overflow
        int end = (int) Math.min(items.size(), (long) offset + maxSize);
        // With 10 items, offset 8 and maxSize 5, end is min(10, 13) = 10, so the page holds the
        // items at index 8 and 9.
        return create(items.size(), offset, items.subList(offset, end));
    }

    private final int total;
    private final int offset;
    private final List<T> items;

    private Page(int total, int offset, List<T> items) {
        Preconditions.checkArgument(total >= 0, "total must be >= 0");
        checkOffset(offset);
        this.total = total;
        this.offset = offset;
        this.items = ImmutableList.copyOf(Preconditions.checkNotNull(items, "Must provide items"));
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Page.class)
                .add("total", getTotal())
                .add("offset", getOffset())
                .add("items", getItems())
                .toString();
    }

    private static void checkOffset(int offset) {
        Preconditions.checkArgument(offset >= 0, "offset must be >= 0");
    }
}
