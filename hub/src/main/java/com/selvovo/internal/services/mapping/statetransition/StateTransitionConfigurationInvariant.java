/*
 * Validates a state transition configuration according to its type and gathers every broken rule
 * as an error in one new ValidationStatus, rather than stopping at the first. SCRIPT
 * configurations need a script id that resolves to a state-transition script and must have no
 * graph. GRAPH configurations need a graph and must have no script id. Any other type, including
 * null, gets an empty status. The script service is reached through a Provider, so it is only
 * obtained when a script id is actually checked.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.ScriptType;

import java.text.MessageFormat;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class StateTransitionConfigurationInvariant extends ConfigurationInvariant<StateTransitionConfiguration> {
	
	private final Provider<ScriptModelService> scriptService;
	
	@Inject
	StateTransitionConfigurationInvariant(Provider<ScriptModelService> scriptService) {
		// A null provider is rejected at construction rather than on the first validation.
		this.scriptService = Preconditions.checkNotNull(scriptService);
	}
	
	@Override
	public ValidationStatus validate(StateTransitionConfiguration configuration) {
		ValidationStatus status = new ValidationStatus();
		
		// A null type matches neither branch, so such a configuration passes without errors.
		if (configuration.getType() == StateTransitionConfigurationType.SCRIPT) {
			// The three checks run independently, so one configuration can collect several errors
			// at once.
			validateRequiredScript(configuration, status);
			validateScriptType(configuration, status);
			validateNoGraph(configuration, status);
		} else if (configuration.getType() == StateTransitionConfigurationType.GRAPH) {
			validateGraph(configuration, status);
			validateNoScript(configuration, status);
		}
		
		return status;
	}
	
	private void validateRequiredScript(StateTransitionConfiguration configuration, ValidationStatus status) {
		// Null and empty ids both count as a missing script.
		if (Strings.isNullOrEmpty(configuration.getStateTransitionScriptId())) {
			status.addError(MessageFormat.format(
					"An extension must be provided for state transitions of type \"{0}\".",
					StateTransitionConfigurationType.SCRIPT.getLabel()
					));
		}
	}
	
	private void validateScriptType(StateTransitionConfiguration configuration, ValidationStatus status) {
		String stateTransitionScriptId = configuration.getStateTransitionScriptId();
		// Only null skips the lookup here. Missing or empty ids are reported separately by
		// validateRequiredScript.
		if (stateTransitionScriptId != null) {
			// The provider is asked for the service on every check instead of caching it in a
			// field.
			ScriptModel scriptModel = this.scriptService.get().retrieve(stateTransitionScriptId);
			if (scriptModel.getType() != ScriptType.ARTIFACT_STATE_TRANSITION) {
				status.addError("Only extension of type \"state transition\" may be provided for state transitions.");
			}
		}
	}
	
	private void validateNoGraph(StateTransitionConfiguration configuration, ValidationStatus status) {
		if (configuration.getGraph() != null) {
			status.addError(MessageFormat.format(
					"No graph must be set for state transitions of type \"{0}\".",
					StateTransitionConfigurationType.SCRIPT.getLabel()
					));
		}
	}
	
	private void validateGraph(StateTransitionConfiguration configuration, ValidationStatus status) {
		if (configuration.getGraph() == null) {
			status.addError(MessageFormat.format(
					"A graph must be set for state transitions of type \"{0}\".",
					StateTransitionConfigurationType.GRAPH.getLabel()
					));
		}
	}
	
	private void validateNoScript(StateTransitionConfiguration configuration, ValidationStatus status) {
		// Because this uses isNullOrEmpty, a GRAPH configuration with an empty-string script id is
		// accepted as having no script.
		if (!Strings.isNullOrEmpty(configuration.getStateTransitionScriptId())) {
			status.addError(MessageFormat.format(
					"No extension must be set for state transitions of type \"{0}\".",
					StateTransitionConfigurationType.GRAPH.getLabel()
					));
		}
	}
	
}
