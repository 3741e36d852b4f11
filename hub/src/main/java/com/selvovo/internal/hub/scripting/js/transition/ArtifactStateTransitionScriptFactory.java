/*
 * Builds ArtifactStateTransitionScript instances for the ARTIFACT_STATE_TRANSITION script type,
 * giving each one the injected executor factory. newScript builds the concrete script, and create
 * narrows the type of the result by casting it.
 */
package com.selvovo.internal.hub.scripting.js.transition;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;
import com.selvovo.hub.scripting.js.ScriptFactory;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactStateTransitionScriptFactory extends ScriptFactory {

	private final ScriptExecutorFactory executorFactory;

	@Inject
	ArtifactStateTransitionScriptFactory(ScriptExecutorFactory executorFactory) {
		super(ScriptType.ARTIFACT_STATE_TRANSITION);
		this.executorFactory = checkNotNull(executorFactory);
	}

	@Override
	public ArtifactStateTransitionScript create(ScriptModel model) {
		// The cast throws ClassCastException if the base create returns some other Script subtype
		// than the one newScript builds.
		return (ArtifactStateTransitionScript) super.create(model);
	}

	@Override
	protected ArtifactStateTransitionScript newScript(ScriptModel model) {
		return new ArtifactStateTransitionScript(executorFactory, model);
	}

}
