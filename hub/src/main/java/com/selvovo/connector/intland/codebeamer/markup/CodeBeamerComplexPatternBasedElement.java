package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;

/**
 * A phrase modifier following JSPWiki customizations of the mediawiki syntax
 * whose start tag may differ from its end tag.
 */
public class CodeBeamerComplexPatternBasedElement extends CodeBeamerWrappedPhraseModifier {

    /**
     * The final true is passed to the base class for every element built here.
     */
    CodeBeamerComplexPatternBasedElement(String startTag, String endTag, DocumentBuilder.SpanType spanType,
            boolean nesting) {
        super(startTag, endTag, spanType, nesting, true);
    }

    /**
     * For markup whose start and end tag are the same string.
     */
    CodeBeamerComplexPatternBasedElement(String startAndEndTag, DocumentBuilder.SpanType spanType, boolean nesting) {
        super(startAndEndTag, startAndEndTag, spanType, nesting, true);
    }
}
