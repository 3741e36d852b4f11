/*
 * Markup language whose constructor sets only its display name, to CODE_BEAMER_MARKUP.
 */
package com.selvovo.connector.intland.codebeamer.markup;

public class CodeBeamerCurrentMarkupLanguage extends CodeBeamerMarkupLanguage {

    public static final String CODE_BEAMER_MARKUP = "codebeamer Markup";

    public CodeBeamerCurrentMarkupLanguage() {
        setName(CODE_BEAMER_MARKUP);
    }

}
