package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElement;
import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElementProcessor;

/**
 * 
 * images are delimited with [{Image }]
 * 
 */
class CodeBeamerImageLinkPhraseModifier extends PatternBasedElement {

	@Override
	protected String getPattern(int groupOffset) {
		// Group 1 captures everything between "[{Image " and the next "}]" on the line, since ".+?"
		// is reluctant.
		return "\\[\\{Image (.+?)\\}\\]";
	}

	@Override
	protected int getPatternGroupCount() {
		// Must match the single capturing group in the pattern above.
		return 1;
	}

	@Override
	protected PatternBasedElementProcessor newProcessor() {
		return new CodeBeamerImageLinkElementProcessor();
	}
	

}
