/*
 * Parses exactly like CodeBeamerMarkupLanguage but registers under its own legacy name.
 */
package com.selvovo.connector.intland.codebeamer.markup;

public class CodeBeamerLegacyMarkupLanguage extends CodeBeamerMarkupLanguage {

	public static final String CODE_BEAMER_LEGACY_MARKUP = "codeBeamer Markup";

	public CodeBeamerLegacyMarkupLanguage() {
		setName(CODE_BEAMER_LEGACY_MARKUP);
	}

}
