/*
 * Mutable bean describing one integration: its id, name, enabled state, the collection ids on its
 * left and right sides, its integration style, collection pairs, shared filters and behaviour
 * override ids. Setters store references as given and getters return those same references, so
 * lists are shared with whoever supplied them.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;

import java.util.List;

public class RestIntegration {

	private String id;

	private String name;

	/**
	 * A boxed Boolean, so an integration whose state was never set reports null rather than false.
	 */
	private Boolean enabled;

	/**
	 * Ids of the collections on the left side; rightCollectionIds holds those on the right side.
	 */
	private List<String> leftCollectionIds;

	private List<String> rightCollectionIds;

	private RestIntegrationStyle integrationStyle;

	/**
	 * Stored as given, so the list the caller passed in is the one later returned.
	 */
	private List<RestCollectionPair> collectionPairs;

	private List<RestSharedFilter> sharedFilters;

	/**
	 * Override ids kept as plain strings; nothing here checks them against known overrides.
	 */
	private List<String> behaviourOverrides;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the boxed value, so a caller that unboxes it gets a NullPointerException when the
	 * state was never set.
	 */
	public Boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public List<String> getLeftCollectionIds() {
		return leftCollectionIds;
	}

	public void setLeftCollectionIds(List<String> leftCollectionIds) {
		this.leftCollectionIds = leftCollectionIds;
	}

	public List<String> getRightCollectionIds() {
		return rightCollectionIds;
	}

	public void setRightCollectionIds(List<String> rightCollectionIds) {
		this.rightCollectionIds = rightCollectionIds;
	}

	public RestIntegrationStyle getIntegrationStyle() {
		return integrationStyle;
	}

	public void setIntegrationStyle(RestIntegrationStyle integrationStyle) {
		this.integrationStyle = integrationStyle;
	}

	public List<RestCollectionPair> getCollectionPairs() {
		return collectionPairs;
	}

	public void setCollectionPairs(List<RestCollectionPair> collectionPairs) {
		this.collectionPairs = collectionPairs;
	}

	public List<RestSharedFilter> getSharedFilters() {
		return sharedFilters;
	}

	public void setSharedFilters(List<RestSharedFilter> sharedFilters) {
		this.sharedFilters = sharedFilters;
	}

	public List<String> getBehaviourOverrides() {
		return behaviourOverrides;
	}

	public void setBehaviourOverrides(List<String> behaviourOverrides) {
		this.behaviourOverrides = behaviourOverrides;
	}

	@Override
	public String toString() {
		// Prints id, enabled, both collection id lists, the pairs, the style, the filters and the
		// name; behaviourOverrides is not printed.
		return MoreObjects.toStringHelper(RestIntegration.class).add("id", id).add("enabled", enabled)
				.add("leftCollectionIds", leftCollectionIds).add("rightCollectionIds", rightCollectionIds)
				.add("collectionPairs", collectionPairs).add("integrationStyle", integrationStyle)
				.add("sharedFilters", sharedFilters).add("name", name).toString();
	}

}
