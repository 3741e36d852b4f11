/*
 * Carries the inputs for listing child container links: a root collection partition, the parent
 * links already configured, and the link directly above the children wanted. It is a plain mutable
 * holder with no validation. Every field starts null, and the getters return exactly what the
 * setters stored.
 */
package com.selvovo.services.rest.model;

import java.util.List;

public class RestListChildContainerLinkRequest {
	private RestCollectionPartition rootCollectionPartition;
	/**
	 * Stored by reference, so later changes to the caller's list show through the getter.
	 */
	private List<RestContainerLink> configuredParentContainerLinks;
	private RestContainerLink directParentContainerLink;

	public RestCollectionPartition getRootCollectionPartition() {
		return rootCollectionPartition;
	}

	public void setRootCollectionPartition(RestCollectionPartition rootCollectionPartition) {
		this.rootCollectionPartition = rootCollectionPartition;
	}

	public List<RestContainerLink> getConfiguredParentContainerLinks() {
		return configuredParentContainerLinks;
	}

	public void setConfiguredParentContainerLinks(List<RestContainerLink> configuredParentContainerLinks) {
		this.configuredParentContainerLinks = configuredParentContainerLinks;
	}

	public RestContainerLink getDirectParentContainerLink() {
		return directParentContainerLink;
	}

	public void setDirectParentContainerLink(RestContainerLink directParentContainerLink) {
		this.directParentContainerLink = directParentContainerLink;
	}

}
