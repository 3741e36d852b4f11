/*
 * Export holder for one association: the list of artifacts that belong to it.
 */
package com.selvovo.hub.state.transfer.export;

import java.util.List;

public class ArtifactAssociationExportModel {

	public List<AssociatedArtifactExportModel> getAssociatedArtifacts() {
		return associatedArtifacts;
	}

	/**
	 * The list is kept exactly as passed in; the constructor neither checks nor copies it.
	 */
	private final List<AssociatedArtifactExportModel> associatedArtifacts;

	public ArtifactAssociationExportModel(List<AssociatedArtifactExportModel> associatedArtifacts) {
		this.associatedArtifacts = associatedArtifacts;
	}
}
