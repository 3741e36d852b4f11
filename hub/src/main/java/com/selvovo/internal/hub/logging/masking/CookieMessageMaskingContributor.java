/*
 * Finds cookie values in a log message and returns their positions as mask regions, leaving cookie
 * names visible. The search starts at the index LogMessageParser picks, and for each header
 * pattern only its first match from there is used. Every name=value pair found after that header
 * is masked. If there is no such pair, the rest of the header line is masked as one region.
 */
package com.selvovo.internal.hub.logging.masking;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.logging.masking.MaskRegion;
import com.selvovo.hub.logging.masking.MaskingContributor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class CookieMessageMaskingContributor implements MaskingContributor {

    /**
     * "Cookie:" also matches inside "Set-Cookie:", so the same values can be reported more than
     * once, and Masker merges the overlapping regions.
     */
    private static final List<Pattern> COOKIE_PATTERNS = Stream.of("Cookie", "Set-Cookie", "Set-Cookie2") //
            .map(s -> Pattern.compile(Pattern.quote(s) + ":\\s*", Pattern.CASE_INSENSITIVE)) //
            .collect(ImmutableList.toImmutableList());

    /**
     * Group 1 is the value up to the next semicolon or line break, and the name must be word
     * characters.
     */
    private static final Pattern COOKIE_NAME_VALUE_PATTERN = Pattern.compile("\\w+\\s*=\\s*([^;\\r\\n]*)");
    private static final Pattern COOKIE_VALUE_PATTERN = Pattern.compile("\\s*([^\\r\\n]*)");

    @Override
    public List<MaskRegion> mask(String message) {
        // do not start searching for cookies from the beginning (in case it is in the error text, such as "failed to set
        // cookie x=y", or similar)
        int initialOffset = LogMessageParser.from(message).indexOfSensitivePortion();
        ImmutableList.Builder<MaskRegion> builder = ImmutableList.builder();

        for (Pattern cookiePattern : COOKIE_PATTERNS) {
            Matcher matcher = cookiePattern.matcher(message);
            if (matcher.find(initialOffset)) {
                Matcher nameValueMatcher = COOKIE_NAME_VALUE_PATTERN.matcher(message);
                // After the first pair, find() keeps scanning to the end of the message, so
                // "Cookie: a=1; b=2" yields regions for 1 and 2.
                if (nameValueMatcher.find(matcher.end())) {
                    do {
                        builder.add(new MaskRegion(nameValueMatcher.start(1), nameValueMatcher.end(1)));
                    } while (nameValueMatcher.find());
                } else {
                    Matcher valueMatcher = COOKIE_VALUE_PATTERN.matcher(message);
                    if (valueMatcher.find(matcher.end())) {
                        builder.add(new MaskRegion(valueMatcher.start(1), valueMatcher.end(1)));
                    }
                }
            }
        }
        return builder.build();
    }
}
