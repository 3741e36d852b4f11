/*
 * Lombok-generated mutable holder for an integration's identity, enabled flag, side collection
 * ids, style, pairs, shared filters and behaviour overrides.
 */
package com.selvovo.services.rest.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class RestMinimalIntegration {
	private String id;
	private String name;
	/**
	 * Boxed, so enabled reads null when never set.
	 */
	private Boolean enabled;
	/**
	 * Final and always true, so Lombok generates no setter for it.
	 */
	private final boolean isMinimal = true;
	
	private List<String> leftCollectionIds;
	private List<String> rightCollectionIds;
	
	private RestIntegrationStyle integrationStyle;
	private List<RestMinimalCollectionPair> collectionPairs; 
	private List<RestSharedFilter> sharedFilters; 
	
	private List<String> behaviourOverrides;

}
