/*
 * Narrows the type choices used for search. Capability is offered only when the injected
 * repository supports it, Task and Theme are never offered, and every other type is accepted.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

public class JiraAlignListSearchTypeOptions extends JiraAlignListTypeOptions {

	@Inject
	private ArtifactRepository artifactRepository;

	@Override
	protected boolean isTypeSupported(JiraAlignTypes type) {
		// This special logic exists so JiraAlignListSearchTypeOptions only returns the Capability when supported.
		if (JiraAlignTypes.CAPABILITY.equals(type)) {
			// Support is read from the injected repository, so the answer can differ between
			// repositories.
			return JiraAlignTypes.isCapabilitySupported(artifactRepository);
		} else {
			return !JiraAlignTypes.TASK.equals(type) && !JiraAlignTypes.THEME.equals(type);
		}
	}
}
