/*
 * Maps a whole context to a set of string tokens.
 */
package com.selvovo.hub.context;

import java.util.Set;

public interface HubContextTokenizer {

	Set<String> tokenize(HubContext context);

}
