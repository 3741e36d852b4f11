package com.selvovo.connector.intland.codebeamer.markup;

import java.util.regex.Pattern;

import org.eclipse.mylyn.wikitext.parser.markup.token.PatternLiteralReplacementToken;

class CodeBeamerTildeEscapePhraseModifier extends PatternLiteralReplacementToken {

	CodeBeamerTildeEscapePhraseModifier(String token) {
		// Replaces ~ plus the given token with the bare token; Pattern.quote makes characters like
		// [ or ^ match literally.
		super("(" + Pattern.quote("~" + token) + ")", token);
	}
	
}
