/*
 * Maps a single element handle to a set of string tokens.
 */
package com.selvovo.hub.context;

import java.util.Set;

public interface ElementHandleTokenizer {

	Set<String> tokenize(ElementHandle elementHandle);

}
