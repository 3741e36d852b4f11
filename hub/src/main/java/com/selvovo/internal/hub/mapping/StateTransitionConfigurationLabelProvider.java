/*
 * Builds the display label for state transition configurations by resolving the configuration's
 * script id through the script model service and naming that script in the label.
 */
package com.selvovo.internal.hub.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class StateTransitionConfigurationLabelProvider extends LabelProvider {

    /**
     * The Provider defers obtaining the service until a label is actually built.
     */
    private final Provider<ScriptModelService> scriptModelService;

    @Inject
    StateTransitionConfigurationLabelProvider(Provider<ScriptModelService> scriptModelService) {
        this.scriptModelService = Preconditions.checkNotNull(scriptModelService);
    }

    @Override
    public boolean supportsConfigurationType(Class<?> type) {
        return StateTransitionConfiguration.class.isAssignableFrom(type);
    }

    @Override
    protected String createLabel(Object element) {
        StateTransitionConfiguration stateTransition = (StateTransitionConfiguration) element;

        // Falls back to "State transition" when there is no script id or no script with that id; a
        // script named X gives "State transition by extension X".
        return Optional.ofNullable(stateTransition.getStateTransitionScriptId())
                .flatMap(this::retrieveScriptSafely)
                .map(ScriptModel::getName)
                .map(name -> MessageFormat.format("State transition by extension {0}", name))
                .orElse("State transition");
    }

    private Optional<ScriptModel> retrieveScriptSafely(String id) {
        // Only NotFoundException becomes an empty result; other failures from retrieve propagate
        // to the caller.
        try {
            return Optional.of(scriptModelService.get().retrieve(id));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }
}
