package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.CommentFlow.Visibility;

/**
 * The comment a twinless update adds to the target artifact.
 */
public class TwinlessUpdateComment {

    private final String content;
    private final Visibility visibility;

    /**
     * Only null is refused; an empty content passes.
     */
    public TwinlessUpdateComment(String content, Visibility visibility) {
        this.content = Preconditions.checkNotNull(content, "Must provide content");
        this.visibility = Preconditions.checkNotNull(visibility, "Must provide visibility");
    }

    public String getContent() {
        return content;
    }

    public Visibility getVisibility() {
        return visibility;
    }
}
