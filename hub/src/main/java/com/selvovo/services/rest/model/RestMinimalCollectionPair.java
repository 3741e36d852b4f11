/*
 * Lombok-generated mutable holder for a collection pair's ids, lookup key field and routing.
 */
package com.selvovo.services.rest.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class RestMinimalCollectionPair {
	private String sourceCollectionId;
	private String targetCollectionId;
	private RestFieldDescriptor sourceLookupKeyField;
	private RestRouting routing;
	/**
	 * Final and always true, so Lombok gives it a getter but no setter.
	 */
	private final boolean isMinimal = true;
}
