/*
 * Wraps another document builder and forwards its events to it, but rewrites plain spans. A span's
 * inline CSS is parsed, and only italic font style and bold font weight are kept, each as its own
 * ITALIC or BOLD span with empty attributes. One source span can therefore become zero, one or
 * several delegate spans. beginSpan pushes the number it emitted onto a stack and endSpan pops it
 * to close the same count, so begin and end calls must arrive balanced.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.annotations.VisibleForTesting;

import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.css.CssParser;
import org.eclipse.mylyn.wikitext.parser.css.CssRule;

/**
 * A {@link DocumentBuilder document builder} that modifies span styles passed to it.
 *
 */

class SpanStyleCleaningDocumentBuilder extends MultiplexingDocumentBuilder {

    private static final String STYLE_PROPERTY_FONT_STYLE = "font-style"; //$NON-NLS-1$

    private static final String STYLE_ITALIC = "italic"; //$NON-NLS-1$

    private static final String STYLE_PROPERTY_FONT_WEIGHT = "font-weight"; //$NON-NLS-1$

    private static final String WEIGHT_BOLD = "bold"; //$NON-NLS-1$

    /**
     * Records how many delegate spans one beginSpan opened, so the matching endSpan closes exactly
     * that many.
     */
    private static class SpanState {
        public final int spansEmitted;

        SpanState(int spansEmitted) {
            this.spansEmitted = spansEmitted;
        }
    }

    private final DocumentBuilder delegate;

    private final CssParser cssParser = new CssParser();

    private final Stack<SpanState> stateStack = new Stack<>();

    SpanStyleCleaningDocumentBuilder(DocumentBuilder documentBuilder) {
        super();
        delegate = documentBuilder;
        addDocumentBuilder(delegate);
    }

    @Override
    public void beginSpan(@Nullable SpanType type, @Nullable Attributes attributes) {
        // Only a SPAN that has attributes is rewritten. Other span types, and a SPAN without
        // attributes, pass through unchanged as exactly one delegate span.
        if (SpanType.SPAN.equals(type) && attributes != null) {
            String cssStyle = attributes.getCssStyle();
            if (cssStyle == null) {
                // No style, just drop the span
                stateStack.push(new SpanState(0));
                return;
            }
            // For example, "font-weight: bold; color: red" gives [BOLD]. "color: red" gives an
            // empty list, which drops the span but still pushes a count of zero.
            List<SpanType> spanTypes = cssParser.parseBlockContent(cssStyle)
                    .stream()
                    .map(this::ruleToStyle)
                    .flatMap(Optional::stream)
                    .collect(Collectors.toList());

            spanTypes.forEach(spanType -> delegate.beginSpan(spanType, new Attributes()));
            stateStack.push(new SpanState(spanTypes.size()));
        } else {
            delegate.beginSpan(type, attributes);
            stateStack.push(new SpanState(1));
        }
    }

    @Override
    public void endSpan() {
        // An endSpan with no matching beginSpan pops an empty stack and throws
        // EmptyStackException.
        int spansToEnd = stateStack.pop().spansEmitted;
        for (int i = 0; i < spansToEnd; i++) {
            delegate.endSpan();
        }
    }

    @VisibleForTesting
    Optional<SpanType> ruleToStyle(CssRule rule) {
        if (STYLE_PROPERTY_FONT_STYLE.equals(rule.name) && STYLE_ITALIC.equals(rule.value)) {
            return Optional.of(SpanType.ITALIC);
        } else if (STYLE_PROPERTY_FONT_WEIGHT.equals(rule.name) && WEIGHT_BOLD.equals(rule.value)) {
            return Optional.of(SpanType.BOLD);
        }
        return Optional.empty();
    }

}
