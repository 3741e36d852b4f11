package com.selvovo.connector.whitehat.sentinel.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A list response; the items sit under "collection".
 */
public abstract class SentinelCollection<T> {

	private List<T> collection;

	public List<T> getCollection() {
		// A missing or null "collection" property gives an empty list, so callers can stream it
		// directly.
		return MoreObjects.firstNonNull(collection, ImmutableList.<T> of());
	}

	/**
	 * Each subclass fixes T, so JSON binding knows what type the items are.
	 */
	public static class Sites extends SentinelCollection<SentinelDastAsset> {
	}

	public static class Applications extends SentinelCollection<SentinelSastAsset> {
	}

	public static class DastVulnerabilities extends SentinelCollection<SentinelDastVulnerability> {
	}

	public static class SastVulnerabilities extends SentinelCollection<SentinelSastVulnerability> {
	}
}
