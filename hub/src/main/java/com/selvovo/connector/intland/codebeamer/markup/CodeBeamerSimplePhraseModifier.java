/*
 * Wraps CodeBeamerWrappedPhraseModifier with isRegexPattern false, so delimiters match literally;
 * the three-argument form uses one delimiter at both ends, such as __ for bold.
 */
package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;

class CodeBeamerSimplePhraseModifier extends CodeBeamerWrappedPhraseModifier {

	CodeBeamerSimplePhraseModifier(String startTag, String endTag, DocumentBuilder.SpanType spanType, boolean nesting) {
		super(startTag, endTag, spanType, nesting, false);
	}

	CodeBeamerSimplePhraseModifier(String startAndEndTag, DocumentBuilder.SpanType spanType, boolean nesting) {
		super(startAndEndTag, startAndEndTag, spanType, nesting, false);
	}

	
}
