/*
 * Holds pagination links; getNext returns the href of the first "next" link, returns null when
 * that list is absent or empty, and throws if that link has no href.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestLinks {

	private static class RemedyRestLink {
		@Nullable
		private String href;

		private String getHref() {
			return checkNotNull(href);
		}

	}

	@Nullable
	private List<RemedyRestLink> next;

	public @Nullable String getNext() {
		return next == null || next.isEmpty() ? null : checkNotNull(next).get(0).getHref();
	}

}
