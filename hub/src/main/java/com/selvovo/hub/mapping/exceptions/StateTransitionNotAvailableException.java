/*
 * Unchecked error raised when a requested transition name matches none of the transitions on
 * offer. Its message quotes the label of each available transition, and it carries the participant
 * hub context.
 */
package com.selvovo.hub.mapping.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.joining;

import com.selvovo.artifacts.types.Transition;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ParticipantContextContributor;

import java.text.MessageFormat;
import java.util.List;

public class StateTransitionNotAvailableException extends RuntimeException implements ParticipantContextContributor {

    private static final long serialVersionUID = 1L;
    private final HubContext participantContext;

    public StateTransitionNotAvailableException(String transitionName, List<Transition> availableTransitions, HubContext participantContext) {
        // Both arguments are null-checked inline because the message is built inside the super
        // call, before the constructor body runs.
        super(MessageFormat.format("Transition \"{0}\" does not match any available transitions.  Available transitions are {1}", checkNotNull(transitionName,
                "Must provide a transitionName"), toAvailableTransitionNamesString(checkNotNull(availableTransitions,
                        "Must provide availableTransitions"))));
        this.participantContext = checkNotNull(participantContext, "Must provide participantContext");
    }

    private static String toAvailableTransitionNamesString(List<Transition> availableTransitions) {
        // Example: labels Open and Done give "Open", "Done". An empty list gives an empty string,
        // so the message ends with Available transitions are.
        return availableTransitions.stream().map(Transition::getLabel).map(label -> MessageFormat.format("\"{0}\"", label)).collect(joining(", "));
    }

    @Override
    public HubContext getParticipantContext() {
        return participantContext;
    }
    

    
}
