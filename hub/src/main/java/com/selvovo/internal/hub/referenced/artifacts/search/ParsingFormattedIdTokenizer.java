/*
 * Turns free text into formatted-id candidates: the input is split on each whitespace character
 * and then on commas, and each piece is reduced by transform. Pieces without a digit are dropped,
 * and duplicates are removed in first-seen order, giving an immutable list. transform keeps only
 * the last segment of anything containing "://", then peels one layer of surrounding punctuation.
 */
package com.selvovo.internal.hub.referenced.artifacts.search;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.internal.hub.referenced.artifacts.StringToFormattedIdTokenizer;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * Parses out {@link com.selvovo.artifacts.schema.ArtifactFields#FORMATTED_ID} values from strings using simple
 * heuristics.
 */
@Component
public class ParsingFormattedIdTokenizer implements StringToFormattedIdTokenizer {

    private static final Pattern URL_LAST_SEGMENT_PATTERN = Pattern.compile(".*[\\/#=](.+)");
    private static final Pattern FORMATTED_ID_CANDIDATE_PATTERN = Pattern.compile(".*\\d+.*");

    @Override
    public List<String> tokenize(String input) {
        // Example: "see (US12), #DE7 us12" gives US12, DE7, us12; "see" has no digit, and distinct
        // is case-sensitive. Empty pieces from adjacent spaces fail the digit test.
        return Arrays.stream(input.split("\\s"))
                .flatMap(this::splitListsOfIds)
                .map(this::transform)
                .filter(this::isFormattedIdCandidate)
                .distinct()
                .collect(ImmutableList.toImmutableList());
    }

    private Stream<String> splitListsOfIds(String token) {
        return Arrays.stream(token.split(","));
    }

    private String transform(String token) {
        String newToken = token;

        // The greedy .* makes group 1 the text after the last slash, hash or equals sign that has
        // at least one character after it, so a segment ending "/DE7/" yields "DE7/".
        if (newToken.contains("://")) {
            // Looks like a URL. Extract the last segment of the path.
            newToken = extractLastUriSegment(newToken);
        }

        // Strip punctuation that commonly surrounds identifiers in text.
        newToken = trimLeading(newToken, "#");
        // Each trim removes at most one occurrence, in this order: "#(12):" becomes "(12):", then
        // "(12)", then "12", while "##12" only becomes "#12".
        newToken = trimTrailing(newToken, ":");
        newToken = trimTrailing(newToken, ";");
        newToken = trimBoth(newToken, "(", ")");
        newToken = trimBoth(newToken, "[", "]");

        return newToken;
    }

    private String extractLastUriSegment(String token) {
        Matcher matcher = URL_LAST_SEGMENT_PATTERN.matcher(token);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return token;
        }
    }

    private String trimBoth(String token, String prefix, String suffix) {
        if (token.startsWith(prefix) && token.endsWith(suffix)) {
            String newToken = trimLeading(token, prefix);
            return trimTrailing(newToken, suffix);
        } else {
            return token;
        }
    }

    private String trimLeading(String token, String prefix) {
        if (token.startsWith(prefix)) {
            return token.substring(prefix.length());
        } else {
            return token;
        }
    }

    private String trimTrailing(String token, String prefix) {
        if (token.endsWith(prefix)) {
            return token.substring(0, token.length() - prefix.length());
        } else {
            return token;
        }
    }

    /**
     * Filters out strings based on heuristics working off the assumption formatted_ids always have numerals.
     * 
     * @param token
     *            string to be tested
     * @return <code>true</code> if the string scans like a formatted_id; <code>false</code> otherwise
     */
    boolean isFormattedIdCandidate(String token) {
        // matches() tests the whole token, so a digit anywhere qualifies: "v2" passes and "abc"
        // fails; nullToEmpty turns a null token into a failing empty string.
        return FORMATTED_ID_CANDIDATE_PATTERN.matcher(Strings.nullToEmpty(token)).matches();
    }
}
