/*
 * Converts a list of maps from a script into comments and appends them after the target's existing
 * comments. The result is the original list followed by one new Comment per map, in input order.
 * Each map is converted by MapToCommentTransformation.
 */
package com.selvovo.internal.hub.scripting.js.comments;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MapsToCommentsValueTransformation extends AbstractValueTransformation<List<Map>, List<Comment>> {

    private final Provider<MapToCommentTransformation> delegate;

    @Inject
    MapsToCommentsValueTransformation(Provider<MapToCommentTransformation> delegate) {
        super("maps-to-comments", "Copy", ValueType.createMultiValueType(Map.class),
                ValueType.createMultiValueType(Comment.class));
        this.delegate = delegate;
    }

    @Override
    public @Nullable List<Comment> transform(ValueTransformationContext context, @Nullable List<Map> value)
            throws ValidationException {

        // Read first because both paths return it; a context without a target gives an empty list.
        List<Comment> originalComments = getOriginalValue(context);

        if (value == null || value.isEmpty()) {
            // Null or empty input leaves the existing comments as they were instead of clearing
            // them.
            return originalComments;
        }

        ImmutableList.Builder<Comment> comments = ImmutableList.builder();
        comments.addAll(originalComments);
        // Example: two original comments and three maps give five comments, with the originals
        // first. An exception from any single conversion ends the whole call, and a null result is
        // rejected by the immutable collector.
        comments.addAll(value.stream().map(c -> delegate.get().transform(context, c))
                .collect(ImmutableList.toImmutableList()));
        return comments.build();
    }

    private List<Comment> getOriginalValue(ValueTransformationContext context) {
        // The unchecked cast assumes the target's original value is a list of comments.
        return (List<Comment>) context.getTarget().map(EntityContext::getOriginalValue).orElse(ImmutableList.of());
    }

}
