/*
 * Holds one named product entry. getName throws when the name was absent.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaProductNamedProperty {
	@Nullable
	private String name;

	public String getName() {
		return Preconditions.checkNotNull(name);
	}
}
