/*
 * Wraps the products array of a list reply. An absent array comes back as an immutable empty list.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaProductApiListResponse implements BugzillaAbstractApiListResponse<BugzillaProduct> {
	@Nullable
	private List<BugzillaProduct> products;

	@Override
	public List<BugzillaProduct> getUnderlyingObjects() {
		return MoreObjects.firstNonNull(products, ImmutableList.of());
	}
}
