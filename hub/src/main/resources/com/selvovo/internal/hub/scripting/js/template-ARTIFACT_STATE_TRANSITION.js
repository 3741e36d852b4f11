/*
 * Artifact state transition extension.
 *
 * Called to choose the next state transition of the target artifact.
 *
 * context:     holds sourceArtifact and targetRepositoryArtifact.
 * transitions: the transitions available now, each with an id, a label and attributes.
 *
 * Return one of the given transitions (its attributes may be changed) to perform it, or return
 * nothing to perform no transition.
 */
function transitionArtifact(context, transitions) {
	// For example, perform the transition whose label matches a field of the source artifact
	// (field ids depend on the repository):
	// for (var i = 0; i < transitions.length; i++) {
	// 	if (transitions[i].label === context.sourceArtifact.status) {
	// 		return transitions[i];
	// 	}
	// }
	return undefined;
}
