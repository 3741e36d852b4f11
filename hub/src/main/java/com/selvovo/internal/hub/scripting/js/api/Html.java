/*
 * Lets scripts escape text for HTML with Guava's escaper; null and empty input are returned
 * unchanged.
 */
package com.selvovo.internal.hub.scripting.js.api;

import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;

public class Html {

	private final Escaper htmlEscaper;

	{
		htmlEscaper = HtmlEscapers.htmlEscaper();
	}

	public String escape(String string) {
		if (Strings.isNullOrEmpty(string)) {
			return string;
		}
		return htmlEscaper.escape(string);
	}
}
