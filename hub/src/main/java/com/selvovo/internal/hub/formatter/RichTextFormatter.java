/*
 * Formats rich text by converting it to plain text through the injected
 * RichTextToPlainTextService; when it is called through the default service, that service still
 * trims and collapses whitespace in the result.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.richtext.RichTextToPlainTextService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RichTextFormatter extends ValueFormatter<RichText> {

    private final RichTextToPlainTextService delegate;

    @Inject
    RichTextFormatter(RichTextToPlainTextService delegate) {
        super(RichText.class);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    public String format(RichText value) {
        return delegate.toString(value);
    }

}
