package com.selvovo.connector.intland.codebeamer.markup;

import com.google.common.base.Strings;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.LinkAttributes;
import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElementProcessor;

/**
 * Processes matched web links, taking the link text from the first group and the link from the second.
 */
class CodeBeamerHyperlinkPhraseModifierProcessor extends PatternBasedElementProcessor {

    /**
     * Writes the matched link to the builder.
     */
    public void emit() {
        // Surrounding whitespace is trimmed before choosing link text.
        String text = group(1);
        String link = group(2);

        if (text != null) {
            text = text.trim();
        }

        if (link != null) {
            link = link.trim();
        }

        text = createTextString(text, link);
        Attributes attributes = new LinkAttributes();
        getBuilder().link(attributes, link, text);
    }

    /**
     * Returns the text if present, otherwise the link without surrounding exclamation marks.
     */
    @Nullable
    String createTextString(@Nullable String text, @Nullable String link) {
        String returnValue;
        if (!Strings.isNullOrEmpty(text)) {
            returnValue = text;
        } else if (link != null && link.startsWith("!") && link.endsWith("!") && link.length() > 1) {
            returnValue = removeSurroundingExclamationMarks(link);
        } else {
            returnValue = link;
        }
        return returnValue;
    }

    private String removeSurroundingExclamationMarks(String link) {
        return link.substring(1, link.length() - 1);
    }
}
