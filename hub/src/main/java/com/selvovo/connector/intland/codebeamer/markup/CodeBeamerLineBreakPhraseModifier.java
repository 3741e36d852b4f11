/*
 * Turns a line made up solely of two backslashes into a line break, using the wikitext library's
 * line-break replacement processor.
 */
package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElement;
import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElementProcessor;
import org.eclipse.mylyn.wikitext.parser.markup.token.LineBreakReplacementTokenProcessor;

/**
 * Replaces a line containing only two backslashes with a line break.
 * 
 */
class CodeBeamerLineBreakPhraseModifier extends PatternBasedElement {

	@Override
	protected String getPattern(int groupOffset) {
		// The Java literal yields the regex (^\\\\$), which matches two literal backslashes
		// anchored to the whole line.
		return "(^\\\\\\\\$)";
	}

	@Override
	protected int getPatternGroupCount() {
		return 1;
	}

	@Override
	protected PatternBasedElementProcessor newProcessor() {
		return new LineBreakReplacementTokenProcessor();
	}

}
