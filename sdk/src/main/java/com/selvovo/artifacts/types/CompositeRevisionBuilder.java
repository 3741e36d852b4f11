package com.selvovo.artifacts.types;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds an unordered {@link Revision} from parts, in the order they are added. Two composite
 * revisions are equal when they have the same parts in the same order.
 */
public class CompositeRevisionBuilder {

	private static final char SEPARATOR = ';';
	private static final char ESCAPE = '\\';

	private final List<String> parts = new ArrayList<>();

	CompositeRevisionBuilder() {
	}

	/** Adds a part; a null part counts as the empty string. */
	public CompositeRevisionBuilder add(@Nullable String part) {
		parts.add(part == null ? "" : part);
		return this;
	}

	/** Adds a date as its milliseconds since the epoch; a null date counts as the empty string. */
	public CompositeRevisionBuilder add(@Nullable Date part) {
		// Milliseconds since the epoch, so a date 1000 ms after the epoch adds the part "1000".
		return add(part == null ? null : Long.toString(part.getTime()));
	}

	public Revision create() {
		StringBuilder value = new StringBuilder();
		for (String part : parts) {
			// No separator is added while the value is still empty, so none leads the value.
			if (value.length() > 0) {
				value.append(SEPARATOR);
			}
			for (char c : part.toCharArray()) {
				// Each separator or escape inside a part gets the escape in front, so parts "a;b"
				// and "c" give a\;b;c rather than a;b;c.
				if (c == SEPARATOR || c == ESCAPE) {
					value.append(ESCAPE);
				}
				value.append(c);
			}
		}
		return new Revision.CompositeRevision(value.toString());
	}
}
