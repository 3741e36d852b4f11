/*
 * Artifact access for extensions, backed by the tasktop_internal_artifacts binding, which is only
 * present when the extension runs with a transformation context (value transformations).
 * Relationships and containers are objects with an id, as found in the context and values.
 */
function tasktop_internal_artifactService() {
	if (typeof tasktop_internal_artifacts === 'undefined') {
		throw new Error('The artifacts API is not available to this extension.');
	}
	return tasktop_internal_artifacts;
}

function tasktop_internal_parseArtifactResult(json) {
	return json === null || json === undefined ? null : JSON.parse(json);
}

var artifacts = {
	retrieveArtifact: function (relationship) {
		return tasktop_internal_parseArtifactResult(tasktop_internal_artifactService().retrieveArtifact(relationship));
	},
	listSearchTypes: function () {
		return tasktop_internal_parseArtifactResult(tasktop_internal_artifactService().listSearchTypes());
	},
	getSearchDefinition: function (searchTypeId) {
		return tasktop_internal_parseArtifactResult(tasktop_internal_artifactService().getSearchDefinition(searchTypeId));
	},
	search: function (searchTypeId, searchParameters) {
		return tasktop_internal_parseArtifactResult(
				tasktop_internal_artifactService().search(searchTypeId, searchParameters));
	},
	getFormattedIdSearchDefinition: function () {
		return tasktop_internal_parseArtifactResult(tasktop_internal_artifactService().getFormattedIdSearchDefinition());
	},
	searchByFormattedId: function (searchParameters) {
		return tasktop_internal_parseArtifactResult(
				tasktop_internal_artifactService().searchByFormattedId(searchParameters));
	},
	getAssociatedRelationship: function (relationship) {
		return tasktop_internal_parseArtifactResult(
				tasktop_internal_artifactService().getAssociatedRelationship(relationship));
	},
	getAssociatedContainer: function (container) {
		return tasktop_internal_parseArtifactResult(tasktop_internal_artifactService().getAssociatedContainer(container));
	},
	toContainer: function (relationship, summary) {
		return tasktop_internal_parseArtifactResult(
				tasktop_internal_artifactService().toContainer(relationship, summary === undefined ? null : summary));
	},
	toRelationship: function (container) {
		return tasktop_internal_parseArtifactResult(tasktop_internal_artifactService().toRelationship(container));
	}
};
