/*
 * Splits a type's property metadata into three groups, value, reference and collection properties,
 * each read from its own JSON key. Every getter returns an empty list when its group is absent.
 * Each group also falls back to an empty list when its Items are missing, so no getter returns
 * null.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessResourceMetadataPropertiesDescription {

	@SerializedName("ResourceMetadataPropertiesResourceValuesDescription")
	private TargetprocessResourceMetadataProperties resourceValues;

	@SerializedName("ResourceMetadataPropertiesResourceReferencesDescription")
	private TargetprocessResourceMetadataProperties resourceReferences;

	@SerializedName("ResourceMetadataPropertiesResourceCollectionsDescription")
	private TargetprocessResourceMetadataProperties resourceCollections;


	public List<TargetprocessResourceItem> getValueFields() {
		return resourceValues == null ? ImmutableList.<TargetprocessResourceItem> of() : resourceValues.getItems();
	}


	public List<TargetprocessResourceItem> getReferenceFields() {
		return resourceReferences == null ? ImmutableList.<TargetprocessResourceItem> of() : resourceReferences.getItems();
	}


	public List<TargetprocessResourceItem> getCollectionFields() {
		return resourceCollections == null ? ImmutableList.<TargetprocessResourceItem> of() : resourceCollections
				.getItems();
	}
}
