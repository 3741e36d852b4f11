/*
 * Renders a context as a sorted, comma-separated list of SimpleClassName:id entries, or as "empty"
 * when it has no elements. One shared, stateless instance serves all callers.
 */
package com.selvovo.hub.context;

import com.google.common.base.Preconditions;

import java.text.MessageFormat;
import java.util.stream.Collectors;

public class HubContextFormatter {

	private static final HubContextFormatter INSTANCE = new HubContextFormatter();
	
	public static HubContextFormatter create() {
		return INSTANCE;
	}
	
	public String format(HubContext src) {
		Preconditions.checkNotNull(src, "Must provide a context");
		if (src.isEmpty()) {
			return "empty";
		}
		return src.getElementHandles().stream()
				.map(this::getContextMessage)
				// sort to ensure a common ordering over all
				.sorted()
				.collect(Collectors.joining(", "));
	}

	private String getContextMessage(ElementHandle handle) {
		// Example: handles for Project id 7 and Build id 3 give "Build:3, Project:7".
		// MessageFormat may group the digits of numeric ids with the locale's separator, so 1234
		// can show as "1,234".
		return MessageFormat.format("{0}:{1}",
				handle.getElementClass().getSimpleName(),
					handle.getId());
	}

	private HubContextFormatter() {
	}
	
}
