package com.selvovo.connector.sparxsystems.procloudserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a string on spaces, keeping a part surrounded by double quotes whole, e.g. {@code a "b c" d} gives
 * [a, b c, d]. The quotes are dropped and empty parts are skipped; an unclosed quote runs to the end.
 */
public class ProCloudServerQuotedSpaceDelimitedStringParser {

	public List<String> parseToList(String input) {
		List<String> parts = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		// A quote only toggles the mode and is never appended. So a"b"c gives abc, and "" on its
		// own gives nothing.
		for (char c : input.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ' ' && !quoted) {
				addPart(parts, current);
			} else {
				current.append(c);
			}
		}
		// The last part has to be flushed here because the input need not end with a space.
		addPart(parts, current);
		return parts;
	}

	private void addPart(List<String> parts, StringBuilder current) {
		// Skipping empty builders drops the parts produced by repeated spaces and by empty quotes.
		if (current.length() > 0) {
			parts.add(current.toString());
			current.setLength(0);
		}
	}
}
