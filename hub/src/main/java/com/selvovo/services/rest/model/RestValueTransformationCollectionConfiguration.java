/*
 * Transformation configuration of the COLLECTION kind, carrying one optional collection id. The
 * superclass records that type so the JSON adapter can map it back to this class.
 */
package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RestValueTransformationCollectionConfiguration extends RestValueTransformationConfiguration {
	@Nullable
	private final String collectionId;

	public RestValueTransformationCollectionConfiguration(@Nullable String collectionId) {
		super(RestValueTransformationConfigurationType.COLLECTION);
		this.collectionId = collectionId;
	}

	@Nullable
	public String getCollectionId() {
		return collectionId;
	}
}
