/*
 * Wraps a list of comment responses and hands out an immutable copy of it, or an empty list when
 * none was set.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRiseComments {

    private List<IRiseCommentResponse> comments;

    @NonNull
    public Collection<IRiseCommentResponse> getComments() {
        if (comments != null) {
            return ImmutableList.copyOf(comments);
        }
        return ImmutableList.of();
    }

}
