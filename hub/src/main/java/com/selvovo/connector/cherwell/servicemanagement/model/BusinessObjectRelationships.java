/*
 * Wraps the list of related business objects read from a server response.
 */
package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * internal representation of a list of related business objects.
 */
@SuppressWarnings("unused")
public class BusinessObjectRelationships {
	@Nullable
	private List<BusinessObject> relatedBusinessObjects;

	/**
	 * Falls back to an empty immutable list when the response had no relatedBusinessObjects entry,
	 * so that fallback cannot be added to.
	 */
	public List<BusinessObject> getRelatedBusinessObjects() {
		return firstNonNull(relatedBusinessObjects, ImmutableList.<BusinessObject> of());
	}
}
