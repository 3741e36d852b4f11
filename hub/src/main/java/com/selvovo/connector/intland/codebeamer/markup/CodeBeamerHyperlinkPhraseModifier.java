package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElement;
import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElementProcessor;

/**
 * Links are written "[text|link]" or "[link]"; group 1 is the optional text, group 2 the link.
 */
class CodeBeamerHyperlinkPhraseModifier extends PatternBasedElement {

	@Override
	protected String getPattern(int groupOffset) {
		// Text may not hold brackets, "|" or "{", and the link may not start with one. "[Home|Page
		// 1]" gives text "Home" and link "Page 1".
		return "\\[(?:([^\\[\\]|{]*)\\|)?([^\\[\\]|{][^\\[\\]|]*)\\]";
	}

	@Override
	protected int getPatternGroupCount() {
		return 2;
	}

	@Override
	protected PatternBasedElementProcessor newProcessor() {
		return new CodeBeamerHyperlinkPhraseModifierProcessor();
	}
}
