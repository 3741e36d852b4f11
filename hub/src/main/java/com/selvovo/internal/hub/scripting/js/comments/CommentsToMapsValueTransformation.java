/*
 * Converts a list of comments into a list of maps, one map per comment in the same order, by
 * handing each element to CommentToMapTransformation under the "comments-to-maps" identifier.
 */
package com.selvovo.internal.hub.scripting.js.comments;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class CommentsToMapsValueTransformation
        extends AbstractValueTransformation<List<Comment>, List<Map>> {

    /**
     * Resolved through the provider once per converted comment.
     */
    private final Provider<CommentToMapTransformation> delegate;

    @Inject
    CommentsToMapsValueTransformation(Provider<CommentToMapTransformation> delegate) {
        super("comments-to-maps", "Copy", ValueType.createMultiValueType(Comment.class),
                ValueType.createMultiValueType(Map.class));
        this.delegate = delegate;
    }

    @Override
    public @Nullable List<Map> transform(ValueTransformationContext context,
            @Nullable List<Comment> value) throws ValidationException {

        // Null or empty input gives an empty immutable list, so the caller gets a list rather than
        // null.
        if (value == null || value.isEmpty()) {
            return ImmutableList.of();
        }

        // Example: three comments give a three-map list in the same order; the immutable collector
        // throws if the delegate returns null for any comment.
        return value.stream().map(c -> delegate.get().transform(context, c)).collect(ImmutableList.toImmutableList());
    }

}
