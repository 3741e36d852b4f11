/*
 * Maps comment flow settings both ways between the REST model and the integration model by copying
 * the two comment visibility values of each entry, keeping the list order.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.CommentFlow;
import com.selvovo.services.rest.model.RestCommentFlow;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class CommentFlowConverter {

    public List<RestCommentFlow> toRest(List<CommentFlow> commentFlowList) {
        return commentFlowList.stream().map(flow -> new RestCommentFlow(flow.getAllowFlowCommentsVisibility(),
            flow.getCreateWithCommentsVisibility())).collect(Collectors.toList());
    }

    public List<CommentFlow> toService(@Nullable List<RestCommentFlow> restCommentFlowList) {
        // A missing REST list becomes an empty immutable list rather than null, so callers can
        // iterate the result directly.
        if (restCommentFlowList == null) {
            return ImmutableList.of();
        }
        return restCommentFlowList.stream().map(
            flow -> new CommentFlow(flow.getAllowFlowCommentsVisibility(),
                flow.getCreateWithCommentsVisibility())).collect(Collectors.toList());
    }
}
