/*
 * Parses the attribute text of an image element and sends it to the DocumentBuilder as an image or
 * an image link. Single-quoted values are first converted to double-quoted ones. The text is then
 * split on whitespace outside quotes into key=value pairs, each of which sets a field on a
 * CodeBeamerJspWikiImageAttributes or captures the src or link value. When a link was found it
 * calls imageLink; otherwise it calls image.
 */
package com.selvovo.connector.intland.codebeamer.markup;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.ImageAttributes;
import org.eclipse.mylyn.wikitext.parser.markup.PatternBasedElementProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeBeamerImageLinkElementProcessor extends PatternBasedElementProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerImageLinkElementProcessor.class);

    @SuppressWarnings("nls")
    public void emit() {
        // Only single-quoted values outside double quotes are converted; one containing a double quote is left as is.
        String args = group(1).replaceAll("'([^'\"]*)'(?=([^\"]*\"[^\"]*\")*[^\"]*$)", "\"$1\""); // Convert ' to " so we only have to deal with double-quotes
        // Filled by the switch below; fields with no matching key keep the defaults of
        // CodeBeamerJspWikiImageAttributes.
        CodeBeamerJspWikiImageAttributes attributes = new CodeBeamerJspWikiImageAttributes();

        String url = null;
        String link = null;

        // split on whitespace outside of double-quoted values
        for (String arg : args.split("\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)")) {
            // Splits on every "=", so argArray[1] is only the text between the first and second
            // "="; src and link avoid this by re-reading the raw argument.
            String[] argArray = arg.split("=");

            // A bare word with no "=", e.g. "border", is logged and skipped, and the other
            // attributes are still processed.
            if (argArray.length < 2) {
                LOGGER.warn(MessageFormat.format(
                        "Could not parse attribute ''{0}'' into a key and value; this was omitted from output. All attributes: ''{1}''",
                        arg, args));
                continue;
            } else {
                String key = argArray[0];
                String value = trimDoubleQuotes(argArray[1]);

                // Keys are matched case-sensitively; unknown keys fall through silently, and a
                // repeated key overwrites the earlier value.
                switch (key) {
                    case "align":
                        attributes.setAlign(parseToAlign(value));
                        break;
                    case "alt":
                        attributes.setAlt(value);
                        break;
                    case "border":
                        attributes.setBorder(parseToInt(value));
                        break;
                    case "class":
                        attributes.setCssClass(value);
                        break;
                    case "caption":
                        attributes.setCaption(value);
                        break;
                    case "height":
                        attributes.setHeight(parseToInt(value));
                        break;
                    case "link":
                        // Takes everything after "link=", so a value containing "=" is kept whole,
                        // e.g. src="p.png?a=1" yields p.png?a=1.
                        link = parseUrlValue(key, arg);
                        break;
                    case "src":
                        url = parseUrlValue(key, arg);
                        break;
                    case "style":
                        attributes.setCssStyle(value);
                        break;
                    case "title":
                        attributes.setTitle(value);
                        break;
                    case "width":
                        attributes.setWidth(parseToInt(value));
                        break;
                }
            }
        }

        // The presence of a link decides between imageLink and image; without a src key, url stays
        // null.
        if (link != null) {
            getBuilder().imageLink(attributes, link, url);
        } else {
            getBuilder().image(attributes, url);
        }

    }

    /**
     * Removes at most one quote from each end, e.g. "\"a b\"" becomes "a b"; inner quotes are
     * kept.
     */
    private String trimDoubleQuotes(String input) {
        String trimmedInput = input.startsWith("\"") ? input.substring(1) : input;
        // Tests the already trimmed input, so a lone quote is stripped only once; e.g. "\"" becomes "".
        trimmedInput = trimmedInput.endsWith("\"") ? trimmedInput.substring(0, trimmedInput.length() - 1) : trimmedInput;

        return trimmedInput;
    }

    @Nullable
    private ImageAttributes.Align parseToAlign(String input) {
        try {
            // Capitalizes the first letter to match the enum constants, e.g. "left" becomes
            // "Left"; an empty value throws and is caught here too.
            return ImageAttributes.Align.valueOf(capitalizeFirstChar(input));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            LOGGER.debug(MessageFormat.format("Could not parse ''{0}'' as an Align enum value", input), e);
            // A null align is left out by the document builder, so a value that cannot be parsed
            // simply drops the attribute.
            return null;
        }

    }

    private int parseToInt(String input) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            LOGGER.debug(MessageFormat.format("Could not parse ''{0}'' as an integer value", input), e);
            // -1 serves as the fallback for unparsable numbers; the builder writes height and
            // width only above -1 and border only above 0.
            return -1;
        }
    }

    private String capitalizeFirstChar(String input) {
        return input.substring(0, 1).toUpperCase(Locale.ENGLISH) + input.substring(1);
    }

    private String parseUrlValue(String key, String input) {
        // Cuts off the key and the "=" by length, e.g. key "src" removes 4 characters, then strips
        // the surrounding double quotes.
        String srcValueRaw = input.substring((key + "=").length());
        return trimDoubleQuotes(srcValueRaw);
    }
}
