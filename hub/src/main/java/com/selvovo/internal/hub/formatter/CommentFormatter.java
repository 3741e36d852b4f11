/*
 * Formats a comment as its content attribute rendered through the service, or as an empty string
 * when that attribute is empty.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.formatter.ValueFormatterService;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class CommentFormatter extends ValueFormatter<Comment> {

    private final Provider<ValueFormatterService> delegate;

    @Inject
    CommentFormatter(Provider<ValueFormatterService> delegate) {
        super(Comment.class);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    public String format(Comment value) {
        // Checked first, so getAttributeChecked is reached only when content exists.
        if (value.isAttributeEmpty(StandardFields.COMMENT_CONTENT)) {
            return "";
        } else {
            // The content value is dispatched again through the service, so the formatter for its
            // own type applies.
            return delegate.get().format(value.getAttributeChecked(StandardFields.COMMENT_CONTENT));
        }
    }

}
