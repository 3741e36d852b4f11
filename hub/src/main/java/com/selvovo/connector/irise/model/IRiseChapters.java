/*
 * Wraps a list of chapters and hands out an immutable copy of it, or an empty list when none was
 * set.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRiseChapters {

    private List<IRiseChapter> chapters;

    @NonNull
    public Collection<IRiseChapter> getChapters() {
        if (chapters != null) {
            return ImmutableList.copyOf(chapters);
        }
        return ImmutableList.of();
    }

}
