/*
 * Artifact state transition: the Java side calls tasktop_internal_transitionArtifact with the
 * context and the available transitions as JSON strings, and parses the returned JSON object;
 * returning undefined or null means no transition is made.
 */
function tasktop_internal_transitionArtifact(contextJson, transitionsJson) {
	var transition = transitionArtifact(JSON.parse(contextJson), JSON.parse(transitionsJson));
	return transition === undefined || transition === null ? null : JSON.stringify(transition);
}
