/*
 * Gson model of a type's metadata: its name, the derived resource descriptions listed under its
 * hierarchy, and the description of its properties. getResourceDescriptionItems walks two nested
 * holders to reach the item list. It returns an empty list when the inner holder or its list is
 * missing.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessMetaResponse {

	@SerializedName("Name")
	private String typeName;

	@SerializedName("ResourceMetadataHierarchyDescription")
	private ResourceMetadataHierarchyDescription metadataHierarchy;

	@SerializedName("ResourceMetadataPropertiesDescription")
	private TargetprocessResourceMetadataPropertiesDescription metadataProperties;

	public String getTypeName() {
		return typeName;
	}

	public List<ResourceMetadataDerivedResourceDescriptionItem> getResourceDescriptionItems() {
		// Requires the hierarchy object to be present; only the level below it and its list are
		// null-checked.
		ResourceMetadataDerivedResourceDescription resourceDescription = metadataHierarchy.getResourceDescription();
		return resourceDescription == null ? ImmutableList.<ResourceMetadataDerivedResourceDescriptionItem> of()
				: resourceDescription.getItems();
	}

	/**
	 * May be null when the JSON had no properties description.
	 */
	public TargetprocessResourceMetadataPropertiesDescription getPropertiesDescription() {
		return metadataProperties;
	}


	static class ResourceMetadataHierarchyDescription {
		@SerializedName("ResourceMetadataDerivedResourceDescription")
		ResourceMetadataDerivedResourceDescription derivedResourceDescription;


		ResourceMetadataDerivedResourceDescription getResourceDescription() {
			return derivedResourceDescription;
		}
	}

	static class ResourceMetadataDerivedResourceDescription {
		@SerializedName("Items")
		private List<ResourceMetadataDerivedResourceDescriptionItem> items;

		List<ResourceMetadataDerivedResourceDescriptionItem> getItems() {
			return MoreObjects.firstNonNull(items,ImmutableList.<ResourceMetadataDerivedResourceDescriptionItem> of());
		}
	}

	/**
	 * Public because it is the element type of the list handed to callers; the two holders above
	 * it stay package-private.
	 */
	public static class ResourceMetadataDerivedResourceDescriptionItem {

		@SerializedName("Name")
		private String name;
		@SerializedName("Uri")
		private String uri;

		public String getName() {
			return name;
		}

		public String getUri() {
			return uri;
		}

	}
}
