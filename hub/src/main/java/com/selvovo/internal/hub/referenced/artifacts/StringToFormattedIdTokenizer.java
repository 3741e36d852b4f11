package com.selvovo.internal.hub.referenced.artifacts;

import java.util.List;

/**
 * Breaks a string representing one or more identifiers or URLs into a series of formatted_id candidates.
 */
public interface StringToFormattedIdTokenizer {

    /**
     * Tokenizes the given string and returns a list of unique formatted_id candidates.
     * 
     * @param input
     *            string to tokenize
     * @return tokenized artifact identifiers
     */
    List<String> tokenize(String input);

}
